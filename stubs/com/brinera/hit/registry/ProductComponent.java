// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

/**
 * A product, such as the shared services product with its CSSTrustedServiceKey and cloud properties.
 */
public class ProductComponent extends Component {
}
