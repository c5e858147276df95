/*
 * Holds process-wide registries of shared objects, one keyed by Class and one by string name, kept
 * in static maps and reached through INSTANCE. Registering again under the same key replaces the
 * earlier entry. Lookups return null when nothing is registered, and throw ClassCastException when
 * the stored object is not of the requested type. resetDIContainer empties both maps.
 */
package com.norroria.di;

import java.util.HashMap;
import java.util.Map;

public final class DIContainer {
    public static final DIContainer INSTANCE = new DIContainer();

    private static final Map instances = new HashMap();

    private static final Map namedInstances = new HashMap();

    private DIContainer() {
    }

    public final <T> T getInstance(Class<T> clazz) {
        Object instance = instances.get(clazz);
        return clazz.cast(instance);
    }

    public final <T> T getNamedInstance(String name, Class<T> clazz) {
        Object instance = namedInstances.get(name);
        return clazz.cast(instance);
    }

    public final <T> void registerInstance(Class<T> clazz, T instance) {
        instances.put(clazz, instance);
    }

    public final <T> void registerNamedInstance(String name, T instance) {
        namedInstances.put(name, instance);
    }

    public final void resetDIContainer() {
        instances.clear();
        namedInstances.clear();
    }
}
