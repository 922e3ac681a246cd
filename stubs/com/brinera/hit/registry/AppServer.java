// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * The application server a web app runs in.
 */
public class AppServer extends Component {

    public String getHyperionHome() {
        return getPropertyValue("hyperionHome");
    }
}
