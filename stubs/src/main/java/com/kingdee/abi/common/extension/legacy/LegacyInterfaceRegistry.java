// Stand-in for the host platform's legacy interface registry: adapters from a legacy interface to its current one.
package com.kingdee.abi.common.extension.legacy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class LegacyInterfaceRegistry {

    private static final Map<Class<?>, Object[]> ADAPTERS = new ConcurrentHashMap<Class<?>, Object[]>();

    private LegacyInterfaceRegistry() {
    }

    public static <T> void register(Class<T> currentInterface, Class<?> legacyInterface, Function<Object, T> adapter) {
        ADAPTERS.put(currentInterface, new Object[]{legacyInterface, adapter});
    }

    /**
     * Creates the class through its no-arg constructor and wraps it with the adapter registered for the
     * current interface; throws when the class implements no registered legacy interface.
     */
    @SuppressWarnings("unchecked")
    public static <T> T tryAdapt(Class<T> currentInterface, Class<?> implClass) throws ReflectiveOperationException {
        Object[] registration = ADAPTERS.get(currentInterface);
        if (registration == null || !((Class<?>) registration[0]).isAssignableFrom(implClass)) {
            throw new ClassCastException(implClass.getName() + " implements no registered legacy form of " + currentInterface.getName());
        }
        Object legacyImpl = implClass.getDeclaredConstructor().newInstance();
        return ((Function<Object, T>) registration[1]).apply(legacyImpl);
    }
}
