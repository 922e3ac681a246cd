// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * The machine a web app runs on.
 */
public class Host {

    private final String hostName;

    Host(String hostName) {
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
}
