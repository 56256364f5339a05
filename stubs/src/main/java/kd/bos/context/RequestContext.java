// Stand-in for the platform's request context: the current request's user, bound to the thread.
package kd.bos.context;

import java.io.Serializable;

public class RequestContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext requestContext) {
        CURRENT.set(requestContext);
    }
}
