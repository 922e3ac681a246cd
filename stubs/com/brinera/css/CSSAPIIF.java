// Stand-in for the sign-in service, which can't be had here (see CSSSystem and the README).
package com.brinera.css;

import com.brinera.css.common.CSSUserIF;

import java.util.Map;

/**
 * Signs users in by password, by a token from an earlier sign-in, or as a proxy with a trusted key.
 */
public interface CSSAPIIF {

    CSSUserIF authenticate(Map context, String userName, String password) throws CSSException;

    CSSUserIF authenticateToken(Map context, String token) throws CSSException;

    CSSUserIF authenticateProxyUser(Map context, String userName, String trustedKey) throws CSSException;
}
