// Stand-in for the host platform's request context: the current request's user, session and trace, bound to the thread.
package kd.bos.context;

import java.io.Serializable;
import java.util.UUID;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.util.SystemPropertyUtil;

public class RequestContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String traceId;
    private String globalSessionId;
    private String userName;
    private String currUserId;
    private String clientFullContextPath;

    /**
     * A context for the current user (UserContext, else the abi.user.* settings), with a new trace id
     * and session id.
     */
    public RequestContext() {
        UserContext userContext = UserContext.getCurrent();
        this.currUserId = userContext != null && userContext.getUserId() != null
                ? userContext.getUserId() : SystemPropertyUtil.getString("abi.user.id", "0");
        this.userName = SystemPropertyUtil.getString("abi.user.name", currUserId);
        this.traceId = UUID.randomUUID().toString().replace("-", "");
        this.globalSessionId = UUID.randomUUID().toString().replace("-", "");
        this.clientFullContextPath = SystemPropertyUtil.getString("abi.client.path",
                "http://127.0.0.1:" + SystemPropertyUtil.getString("abi.host.port", "8080") + "/");
    }

    /**
     * The thread's context; a thread without one gets a new context.
     */
    public static RequestContext get() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = null;
        if (context != null) {
            copy = new RequestContext();
            copy.traceId = context.traceId;
            copy.globalSessionId = context.globalSessionId;
            copy.userName = context.userName;
            copy.currUserId = context.currUserId;
            copy.clientFullContextPath = context.clientFullContextPath;
        }
        CURRENT.set(copy);
        return copy;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCurrUserId() {
        return currUserId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }
}
