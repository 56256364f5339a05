// Stand-in for the host platform's theme group domain over T_ABI_THEME_GROUP.
package com.kingdee.abi.manage.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class ThemeGroupDomain {

    private ScheduleEngine scheduleEngine;

    private ITransactionManagement tx;

    private IDBExecutor dbExecutor;

    private UserContext userContext;

    public void setScheduleEngine(ScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void deleteThemeGroupBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_ABI_THEME_GROUP WHERE FSPACEID = ?", new Object[]{spaceId});
    }
}
