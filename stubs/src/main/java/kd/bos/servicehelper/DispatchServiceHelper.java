// Stand-in for the host platform's call of another application's service: registered service objects, methods invoked by name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

    private DispatchServiceHelper() {
    }

    /** Registers the object that answers calls to cloudId/appId/serviceName. */
    public static void registerBizService(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(key(cloudId, appId, serviceName), service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.get(key(cloudId, appId, serviceName));
        if (service == null) {
            throw new IllegalStateException("service not found: " + key(cloudId, appId, serviceName));
        }
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot call " + serviceName + "." + methodName, e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause
                            : new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalStateException("method not found: " + serviceName + "." + methodName);
    }

    private static String key(String cloudId, String appId, String serviceName) {
        return cloudId + "/" + appId + "/" + serviceName;
    }
}
