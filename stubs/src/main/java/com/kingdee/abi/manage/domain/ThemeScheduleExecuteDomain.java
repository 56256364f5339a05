// Stand-in for the host platform's theme extraction schedule execute domain: marks every source table of the subject fetched.
package com.kingdee.abi.manage.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomain;

import java.sql.SQLException;
import java.sql.Timestamp;

public class ThemeScheduleExecuteDomain extends ScheduleExecuteDomain {

    public ThemeScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        super(userContext, tx, dbExecutor);
    }

    public void extractData(String subjectId) throws AbstractIntegratedException, SQLException {
        boolean hasTables = dbExecutor.query("SELECT 1 FROM T_ABI_SOURCE_TABLE WHERE FSUBJECTID = ?",
                new Object[]{subjectId}, rs -> rs.next());
        if (!hasTables) {
            throw new SQLException("subject " + subjectId + " has no source table");
        }
        dbExecutor.execute("UPDATE T_ABI_SOURCE_TABLE SET FDATASTATUS = 1, FEXTRACTTIME = ? WHERE FSUBJECTID = ?",
                new Object[]{new Timestamp(System.currentTimeMillis()), subjectId});
    }
}
