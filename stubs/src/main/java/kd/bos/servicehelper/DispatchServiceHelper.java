// Stand-in for the host platform's service dispatch: calls a method on a service registered under (cloud, app, service).
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(key(cloudId, appId, serviceName), service);
    }

    /**
     * Invokes the public method of that name whose parameter count matches the arguments.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.get(key(cloudId, appId, serviceName));
        if (service == null) {
            // a service named "X" is served by the RPC service registered as "XImpl"
            service = kd.bos.service.ServiceFactory.getService(serviceName + "Impl");
        }
        if (service == null) {
            throw new IllegalStateException("service not registered: " + key(cloudId, appId, serviceName));
        }
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("method not found: " + key(cloudId, appId, serviceName) + "." + methodName);
    }

    /** A service of the base platform: registered without a business cloud. */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService(null, appId, serviceName, methodName, params);
    }

    private static String key(String cloudId, String appId, String serviceName) {
        return cloudId + "/" + appId + "/" + serviceName;
    }
}
