// Stand-in for the host platform's service method invoker: runs the injectors registered for the method's annotations, then calls the method by name.
package com.kingdee.abi.util;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MethodInvokeUtil {

    private static final Map<Class<? extends Annotation>, IMethodAnnotationInjector<?>> INJECTORS =
            new ConcurrentHashMap<Class<? extends Annotation>, IMethodAnnotationInjector<?>>();

    public static <A extends Annotation> void registMethodAnnotationInjector(Class<A> annotationType,
            IMethodAnnotationInjector<A> injector) {
        INJECTORS.put(annotationType, injector);
    }

    /** Failures of the lookup or of the method that are not an AbstractException come back wrapped in one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object invoke(UserContext userContext, Object service, String methodName, Object[] parameters)
            throws AbstractException {
        try {
            if (service instanceof IUserContextable) {
                ((IUserContextable) service).setUserContext(userContext);
            }
            Object[] args = parameters == null ? new Object[0] : parameters;
            Method method = findMethod(service.getClass(), methodName, args);
            for (Annotation annotation : method.getAnnotations()) {
                IMethodAnnotationInjector injector = INJECTORS.get(annotation.annotationType());
                if (injector != null) {
                    injector.injector(userContext, service, method, annotation, args);
                }
            }
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw failure(e.getCause());
        } catch (Exception e) {
            throw failure(e);
        }
    }

    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            boolean match = true;
            for (int i = 0; i < args.length && match; i++) {
                match = args[i] == null ? !parameterTypes[i].isPrimitive() : wrap(parameterTypes[i]).isInstance(args[i]);
            }
            if (match) {
                return method;
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " with " + args.length
                + " matching parameters in " + type.getName());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    private static AbstractException failure(Throwable cause) {
        if (cause instanceof AbstractException) {
            return (AbstractException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new ServiceInvokeException(cause);
    }

    private static final class ServiceInvokeException extends AbstractException {

        private ServiceInvokeException(Throwable cause) {
            super(cause.toString(), cause);
        }
    }

    public interface IMethodAnnotationInjector<A extends Annotation> {

        void injector(UserContext userContext, Object service, Method method, A annotation, Object... parameters)
                throws Exception;
    }
}
