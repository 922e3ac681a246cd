// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry.exceptions;

/**
 * Thrown when the registry can't be read or holds no component at the path or type asked for.
 */
public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }
}
