// Stand-in for the host platform's service invoker: hands the user context to the service and calls the named method.
package com.kingdee.abi.util;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvokeUtil {

    private MethodInvokeUtil() {
    }

    public static Object invoke(UserContext userContext, Object service, String methodName, Object[] parameters)
            throws AbstractException {
        if (service instanceof IUserContextable) {
            ((IUserContextable) service).setUserContext(userContext);
        }
        Method target = null;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterTypes().length == parameters.length) {
                target = m;
                break;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("no method " + methodName + " on " + service.getClass().getName());
        }
        try {
            return target.invoke(service, parameters);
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
}
