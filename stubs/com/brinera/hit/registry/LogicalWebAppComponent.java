// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * A product's logical web app, whose children are its web apps.
 */
public class LogicalWebAppComponent extends Component {
}
