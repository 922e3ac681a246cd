// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * A web app deployed on a managed server.
 */
public class WebAppComponent extends Component {

    public String getServerName() {
        return getPropertyValue("serverName");
    }

    public String getOracleInstanceHome() {
        return getPropertyValue("oracleInstanceHome");
    }

    public Host getHost() {
        return new Host(getPropertyValue("host"));
    }

    public int getPort() {
        return Integer.parseInt(getPropertyValue("port"));
    }
}
