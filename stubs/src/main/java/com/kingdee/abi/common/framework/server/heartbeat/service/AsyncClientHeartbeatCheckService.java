// Stand-in for the host's client heartbeat check: closes clients whose last heartbeat is older than abi.client.heartbeat.timeout seconds.
package com.kingdee.abi.common.framework.server.heartbeat.service;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.sql.SQLException;
import java.sql.Timestamp;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class AsyncClientHeartbeatCheckService {

    private AsyncClientHeartbeatCheckService() {
    }

    public static void heartbeatCheck(UserContext userContext) {
        long timeoutMillis = SystemPropertyUtil.getInt("abi.client.heartbeat.timeout", 60) * 1000L;
        try {
            DBExecutorImpl.getInstance().execute("UPDATE T_ABI_CLIENT SET FSTATUS = 'closed' WHERE FSTATUS <> 'closed' AND FLASTHEARTBEAT < ?",
                    new Object[] {new Timestamp(System.currentTimeMillis() - timeoutMillis)});
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
