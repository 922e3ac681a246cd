// Stand-in for the sign-in service, which can't be had here (see CSSSystem and the README).
package com.brinera.css.common;

/**
 * A signed-in user.
 */
public interface CSSUserIF {

    String getLoginName();

    String getToken();
}
