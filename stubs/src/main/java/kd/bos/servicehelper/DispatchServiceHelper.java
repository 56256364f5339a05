// Stand-in for the host platform's service dispatcher: registered service objects, invoked by method name by reflection.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

    private DispatchServiceHelper() {
    }

    /** Registers the service object of an application under its service name. */
    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) throws Exception {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("service not registered: " + appId + "/" + serviceName);
        }
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(serviceName + "." + methodName);
    }
}
