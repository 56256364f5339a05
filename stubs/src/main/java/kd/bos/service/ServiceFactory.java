// Stand-in for the host platform's RPC service registry: service name -> implementation, created on first lookup.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<String, String> CLASS_NAMES = new ConcurrentHashMap<String, String>();
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<String, Object>();

    public static void putService(String serviceName, String className) {
        CLASS_NAMES.put(serviceName, className);
        INSTANCES.remove(serviceName);
    }

    public static Object getService(String serviceName) {
        String className = CLASS_NAMES.get(serviceName);
        if (className == null) {
            return null;
        }
        return INSTANCES.computeIfAbsent(serviceName, name -> {
            try {
                return Class.forName(className).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + name + ": " + className, e);
            }
        });
    }
}
