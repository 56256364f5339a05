// Stand-in for the host platform's lapp push domain.
package com.kingdee.abi.publish.target.lapp;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class LappDomain {

    private final IDBExecutor dbExecutor;

    public LappDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, ScheduleEngine scheduleEngine) {
        this.dbExecutor = dbExecutor;
    }

    public static String getConfigLockedKey(String configId) {
        return "lapp_push_config_" + configId;
    }

    public void deleteLappPushRecordConfigBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_ABI_LAPP_PUSH_CONFIG WHERE FSPACEID = ?", new Object[]{spaceId});
    }
}
