// Stand-in for the host platform's email push schedule execute domain: a push sends a message about the config to its creator.
package com.kingdee.abi.publish.target.email.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomain;

import java.sql.SQLException;

public class EmailScheduleExecuteDomain extends ScheduleExecuteDomain {

    public EmailScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        super(userContext, tx, dbExecutor);
    }

    public void push(String configId) throws AbstractIntegratedException, SQLException {
        sendPushMessage("T_ABI_EMAIL_PUSH_CONFIG", "email", configId);
    }
}
