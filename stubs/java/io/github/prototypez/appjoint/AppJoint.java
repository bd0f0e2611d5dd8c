/* Stand-in for AppJoint (io.github.prototypez.appjoint, not served): a registry of module services.
 * The real library wires services with annotations and a Gradle plugin; here the app's Application
 * registers each service interface with register() before anything asks for it. */
package io.github.prototypez.appjoint;

import java.util.concurrent.ConcurrentHashMap;

public final class AppJoint {
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private AppJoint() {
    }

    /** Registers impl as the implementation of type (replacing an earlier one). */
    public static <T> void register(Class<T> type, T impl) {
        if (impl == null) {
            SERVICES.remove(type);
        } else {
            SERVICES.put(type, type.cast(impl));
        }
    }

    /** The implementation registered for type, or null if none is. */
    public static <T> T service(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
