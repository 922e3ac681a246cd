// Stand-in for the component registry, which can't be had here: a tree of components read from the
// properties file that the system property hit.registry.file names.
package com.brinera.hit.registry;

import com.brinera.hit.registry.exceptions.RegistryException;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The registry file holds one line a property, <id>.<name>=<value>: each component has an id, a
 * <id>.type (a ComponentType name), a <id>.parent (its parent's id; none for a root) and its own
 * properties. Components keep the order of the file, and a later line overrides an earlier one.
 */
public class Registry {

    private final List<Component> components;
    private final List<Component> roots = new ArrayList<>();

    private Registry(List<Component> components) {
        this.components = components;
    }

    public static Registry getInstance() throws RegistryException {
        String file = System.getProperty("hit.registry.file");
        if (file == null) {
            throw new RegistryException("The system property hit.registry.file names no registry file.");
        }
        Map<String, Properties> propertiesById = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                Properties entry = new Properties();
                entry.load(new StringReader(line));
                for (String key : entry.stringPropertyNames()) {
                    int dot = key.indexOf('.');
                    if (dot < 1) {
                        throw new RegistryException("The registry key " + key + " names no component.");
                    }
                    propertiesById.computeIfAbsent(key.substring(0, dot), id -> new Properties())
                            .setProperty(key.substring(dot + 1), entry.getProperty(key));
                }
            }
        } catch (IOException e) {
            throw new RegistryException("The registry file " + file + " could not be read: " + e);
        }

        Map<String, Component> componentsById = new LinkedHashMap<>();
        for (Map.Entry<String, Properties> entry : propertiesById.entrySet()) {
            Component component = newComponent(toType(entry.getValue().getProperty("type")));
            component.properties = entry.getValue();
            componentsById.put(entry.getKey(), component);
        }
        Registry registry = new Registry(new ArrayList<>(componentsById.values()));
        for (Component component : registry.components) {
            String parentId = component.getPropertyValue("parent");
            if (parentId == null) {
                registry.roots.add(component);
            } else if (componentsById.containsKey(parentId)) {
                componentsById.get(parentId).children.add(component);
            } else {
                throw new RegistryException("The registry names no parent component " + parentId + ".");
            }
        }
        return registry;
    }

    /**
     * Walks the tree from its roots by the component types of a path such as
     * SYSTEM9/AIF_PRODUCT/DATABASE_CONN, taking the first match at each step.
     */
    public Component lookup(String path) throws RegistryException {
        List<Component> candidates = roots;
        Component found = null;
        for (String step : path.split("/")) {
            found = first(candidates, toType(step));
            if (found == null) {
                throw new RegistryException("The registry holds no component at " + path + ".");
            }
            candidates = found.children;
        }
        return found;
    }

    /**
     * The first component of the given type anywhere in the registry.
     */
    public Component lookupComponent(ComponentType type) throws RegistryException {
        Component found = first(components, type);
        if (found == null) {
            throw new RegistryException("The registry holds no component of type " + type + ".");
        }
        return found;
    }

    private static Component first(List<Component> candidates, ComponentType type) {
        for (Component candidate : candidates) {
            if (candidate.type == type) {
                return candidate;
            }
        }
        return null;
    }

    private static ComponentType toType(String name) throws RegistryException {
        try {
            return ComponentType.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new RegistryException("Unknown component type: " + name);
        }
    }

    private static Component newComponent(ComponentType type) {
        Component component;
        switch (type) {
            case DATABASE_CONN:
                component = new DatabaseComponent();
                break;
            case LOGICAL_WEB_APP:
                component = new LogicalWebAppComponent();
                break;
            case AIF_WEB_APP:
                component = new WebAppComponent();
                break;
            case APP_SERVER:
                component = new AppServer();
                break;
            case SYSTEM9:
                component = new Component();
                break;
            default:
                component = new ProductComponent();
        }
        component.type = type;
        return component;
    }
}
