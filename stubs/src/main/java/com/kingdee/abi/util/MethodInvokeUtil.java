// Stand-in for the host platform's service method invoker: runs registered annotation injectors, then the method.
package com.kingdee.abi.util;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.core.exception.EnvCeilingException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MethodInvokeUtil {

    public interface IMethodAnnotationInjector<A extends Annotation> {

        void injector(UserContext userContext, Object service, Method method, A annotation, Object... parameters)
                throws EnvCeilingException;
    }

    private static final Map<Class<? extends Annotation>, IMethodAnnotationInjector<? extends Annotation>> INJECTORS =
            new ConcurrentHashMap<Class<? extends Annotation>, IMethodAnnotationInjector<? extends Annotation>>();

    private MethodInvokeUtil() {
    }

    public static <A extends Annotation> void registMethodAnnotationInjector(Class<A> annotationType,
            IMethodAnnotationInjector<A> injector) {
        INJECTORS.put(annotationType, injector);
    }

    /**
     * Calls the public method of that name whose parameters accept the arguments. An
     * AbstractException thrown by the method reaches the caller as it is.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object invoke(UserContext userContext, Object service, String methodName, Object[] parameters)
            throws AbstractException {
        Object[] args = parameters == null ? new Object[0] : parameters;
        Method method = findMethod(service.getClass(), methodName, args);
        for (Map.Entry<Class<? extends Annotation>, IMethodAnnotationInjector<? extends Annotation>> entry : INJECTORS.entrySet()) {
            Annotation annotation = method.getAnnotation(entry.getKey());
            if (annotation != null) {
                ((IMethodAnnotationInjector) entry.getValue()).injector(userContext, service, method, annotation, args);
            }
        }
        try {
            return method.invoke(service, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof AbstractException) {
                throw (AbstractException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static Method findMethod(Class<?> type, String methodName, Object[] args) {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] paramTypes = method.getParameterTypes();
            boolean match = true;
            for (int i = 0; i < args.length && match; i++) {
                match = args[i] == null ? !paramTypes[i].isPrimitive() : wrap(paramTypes[i]).isInstance(args[i]);
            }
            if (match) {
                return method;
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " on " + type.getName()
                + " for " + args.length + " argument(s)");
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
}
