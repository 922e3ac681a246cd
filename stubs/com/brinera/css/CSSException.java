// Stand-in for the sign-in service, which can't be had here (see CSSSystem and the README).
package com.brinera.css;

/**
 * Thrown when a sign-in is refused.
 */
public class CSSException extends Exception {

    public CSSException(String message) {
        super(message);
    }
}
