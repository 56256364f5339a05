// Stand-in for the host SSE framework's service registry: SSE services registered by name.
package kd.ai.httpsse.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceInfoRepo {

    private static final ServiceInfoRepo CURRENT = new ServiceInfoRepo();

    private final Map<String, Class<? extends SSEService>> services = new ConcurrentHashMap<>();

    public static ServiceInfoRepo current() {
        return CURRENT;
    }

    public void register(String name, Class<? extends SSEService> serviceClass, String appId) {
        services.put(name, serviceClass);
    }

    /**
     * A new instance of the class registered under the name, or null when none is registered.
     */
    public SSEService getService(String name) {
        Class<? extends SSEService> serviceClass = services.get(name);
        if (serviceClass == null) {
            return null;
        }
        try {
            return serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create SSE service " + name, e);
        }
    }
}
