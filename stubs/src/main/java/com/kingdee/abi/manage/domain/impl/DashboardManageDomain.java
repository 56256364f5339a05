// Stand-in for the host platform's dashboard management domain.
package com.kingdee.abi.manage.domain.impl;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.common.schedule.ScheduleEngine;

public class DashboardManageDomain {

    public DashboardManageDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor, ScheduleEngine scheduleEngine) {
    }

    /** The lock key of the dashboard's design, and of its runtime too when asked. */
    public List<String> getThemeLockedKeys(String dashboardId, boolean withRuntime) {
        List<String> keys = new ArrayList<String>(2);
        keys.add("dashboard_" + dashboardId);
        if (withRuntime) {
            keys.add("dashboard_runtime_" + dashboardId);
        }
        return keys;
    }
}
