// Stand-in for the SSE framework's service repository: service name -> class.
package kd.ai.httpsse.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceInfoRepo {

    private static final ServiceInfoRepo CURRENT = new ServiceInfoRepo();

    private final Map<String, Class<?>> services = new ConcurrentHashMap<String, Class<?>>();

    public static ServiceInfoRepo current() {
        return CURRENT;
    }

    public void register(String serviceName, Class<?> serviceClass, String appId) {
        services.put(serviceName, serviceClass);
    }

    public Class<?> getServiceClass(String serviceName) {
        return services.get(serviceName);
    }
}
