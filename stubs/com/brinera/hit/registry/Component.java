// Stand-in for the component registry, which can't be had here (see Registry and the README).
package com.brinera.hit.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A registry component: its type, its own properties and its child components.
 */
public class Component {

    ComponentType type;
    Properties properties;
    final List<Component> children = new ArrayList<>();

    public String getPropertyValue(String name) {
        return properties.getProperty(name);
    }

    /**
     * The child components of the given type, in the order of the registry file.
     */
    public List getChildren(ComponentType childType) {
        List<Component> matches = new ArrayList<>();
        for (Component child : children) {
            if (child.type == childType) {
                matches.add(child);
            }
        }
        return matches;
    }
}
