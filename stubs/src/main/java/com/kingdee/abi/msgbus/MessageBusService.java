// Stand-in for the host's message bus: actions sent to page nodes are queued in T_ABI_MSGBUS_ACTION.
package com.kingdee.abi.msgbus;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.util.JsonUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class MessageBusService {

    private UserContext userContext;

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void sendFilterAction(List<String> nodeIds, String filterType, Object... params) {
        send(nodeIds, "filter", filterType, JsonUtil.encodeToString(params));
    }

    public void sendRefreshAction(List<String> nodeIds) {
        send(nodeIds, "refresh", null, null);
    }

    private void send(List<String> nodeIds, String action, String filterType, String params) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try {
            for (String nodeId : nodeIds) {
                DBExecutorImpl.getInstance().execute("INSERT INTO T_ABI_MSGBUS_ACTION (FID, FNODEID, FUSERID, FACTION, FFILTERTYPE, FPARAMS, FCREATETIME) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[] {UUID.randomUUID().toString(), nodeId, userContext.getUserId(), action, filterType, params, now});
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
