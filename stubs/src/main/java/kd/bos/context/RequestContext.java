// Stand-in for the host platform's request context: thread-bound.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    public static RequestContext get() {
        return CURRENT.get();
    }
}
