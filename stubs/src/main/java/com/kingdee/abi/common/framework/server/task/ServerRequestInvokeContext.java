// Stand-in for the host platform's request invoke context: the thread serving the request, checked for interruption.
package com.kingdee.abi.common.framework.server.task;

public class ServerRequestInvokeContext {

    private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = new ThreadLocal<ServerRequestInvokeContext>();

    private final Thread thread;

    private ServerRequestInvokeContext(Thread thread) {
        this.thread = thread;
    }

    public static ServerRequestInvokeContext get() {
        ServerRequestInvokeContext context = CURRENT.get();
        if (context == null) {
            context = new ServerRequestInvokeContext(Thread.currentThread());
            CURRENT.set(context);
        }
        return context;
    }

    public static void staticCheckInterrupt(ServerRequestInvokeContext context) throws InterruptedException {
        if (context != null && context.thread.isInterrupted()) {
            throw new InterruptedException("request interrupted");
        }
    }
}
