// Stand-in for the platform's caller inspection: walks the current stack; security is on unless abi.security.enable=false.
package kd.bos.security;

public final class KDReflection {

    /** Packages of the platform and the runtime; any other class is a customer's. */
    private static final String[] PLATFORM_PACKAGES = {"kd.", "com.kingdee.", "java.", "javax.", "sun.", "jdk.",
            "org.h2.", "org.apache.", "com.alibaba.", "com.google.", "io.netty."};

    private KDReflection() {
    }

    public static boolean isEnableSecurity() {
        return Boolean.parseBoolean(System.getProperty("abi.security.enable", "true"));
    }

    /**
     * The first frame after the frames of the given classes, seen from the method that called this
     * one. Its depth counts from that method's caller, as getCallerMethodName does.
     */
    public static KDCallerInfo getCallerClassUntilNot(Class<?>[] skipClasses) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method, stack[1] the method asking
        boolean seen = false;
        for (int i = 2; i < stack.length; i++) {
            boolean skipped = isOneOf(stack[i].getClassName(), skipClasses);
            if (skipped) {
                seen = true;
            } else if (seen) {
                return new KDCallerInfo(load(stack[i].getClassName()), i);
            }
        }
        int depth = Math.min(2, stack.length - 1);
        return new KDCallerInfo(load(stack[depth].getClassName()), depth);
    }

    public static String getCallerMethodName(int callStackDepth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return callStackDepth < stack.length ? stack[callStackDepth].getMethodName() : null;
    }

    public static boolean isCustomerClass(Class<?> type) {
        String name = type.getName();
        for (String prefix : PLATFORM_PACKAGES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isOneOf(String className, Class<?>[] classes) {
        for (Class<?> c : classes) {
            if (c.getName().equals(className) || className.startsWith(c.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(className, false, KDReflection.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
