// Stand-in for the host platform's user context: a thread-bound holder of the current user.
package com.kingdee.abi.common.context;

import com.kingdee.abi.common.i18n.II18nContext;

public class UserContext {

    private static final ThreadLocal<UserContext> CURRENT = new ThreadLocal<UserContext>();

    private String userId;

    private II18nContext ii18nContext;

    private String sessionID;

    public static UserContext getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(UserContext uc) {
        CURRENT.set(uc);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public II18nContext getIi18nContext() {
        return ii18nContext;
    }

    /** The session of this context; one id per context, made on first use. */
    public synchronized String getSessionID() {
        if (sessionID == null) {
            sessionID = java.util.UUID.randomUUID().toString();
        }
        return sessionID;
    }

    /** Makes this context the current one of the calling thread. */
    public void restore() {
        CURRENT.set(this);
    }
}
