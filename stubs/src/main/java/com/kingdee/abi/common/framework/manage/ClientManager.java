// Stand-in for the host's client manager: clients and their state in T_ABI_CLIENT.
package com.kingdee.abi.common.framework.manage;

import com.kingdee.abi.common.context.UserContext;

import java.sql.SQLException;
import java.util.List;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class ClientManager {

    private ClientManager() {
    }

    public static void setClientClosed(UserContext userContext, List<String> clientIDs) {
        try {
            for (String clientId : clientIDs) {
                DBExecutorImpl.getInstance().execute("UPDATE T_ABI_CLIENT SET FSTATUS = 'closed' WHERE FCLIENTID = ?",
                        new Object[] {clientId});
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
