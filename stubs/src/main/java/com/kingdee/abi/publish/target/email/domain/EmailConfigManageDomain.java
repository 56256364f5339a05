// Stand-in for the host platform's email push configuration domain.
package com.kingdee.abi.publish.target.email.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class EmailConfigManageDomain {

    private final IDBExecutor dbExecutor;

    public EmailConfigManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, ScheduleEngine scheduleEngine) {
        this.dbExecutor = dbExecutor;
    }

    public static String getConfigLockedKey(String configId) {
        return "email_push_config_" + configId;
    }

    public void deleteEmailPushRecordConfigBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_ABI_EMAIL_PUSH_CONFIG WHERE FSPACEID = ?", new Object[]{spaceId});
    }
}
