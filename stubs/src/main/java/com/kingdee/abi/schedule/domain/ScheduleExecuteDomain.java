// Stand-in for the host platform's schedule execution domain.
package com.kingdee.abi.schedule.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

public class ScheduleExecuteDomain {

    public ScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
    }
}
