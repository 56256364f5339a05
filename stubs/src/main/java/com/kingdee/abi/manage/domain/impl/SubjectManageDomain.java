// Stand-in for the host platform's subject management domain.
package com.kingdee.abi.manage.domain.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class SubjectManageDomain {

    private final IDBExecutor dbExecutor;

    public SubjectManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, ScheduleEngine scheduleEngine) {
        this.dbExecutor = dbExecutor;
    }

    public void deleteUserRecentUsedSourceBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_ABI_RECENT_USED WHERE FSPACEID = ?", new Object[]{spaceId});
    }

    /** The lock key of the subject's design, and of its runtime too when asked. */
    public List<String> getThemeLockedKeys(String subjectId, boolean withRuntime) {
        List<String> keys = new ArrayList<String>(2);
        keys.add("subject_" + subjectId);
        if (withRuntime) {
            keys.add("subject_runtime_" + subjectId);
        }
        return keys;
    }
}
