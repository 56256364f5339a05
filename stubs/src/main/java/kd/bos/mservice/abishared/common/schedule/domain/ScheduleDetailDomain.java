// Stand-in for the shared module's schedule execution records: rows of T_ABI_SCHEDULE_DETAIL.
package kd.bos.mservice.abishared.common.schedule.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class ScheduleDetailDomain {

    private final IDBExecutor dbExecutor;
    private final ITransactionManagement tx;
    private final UserContext userContext;

    public ScheduleDetailDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
        this.dbExecutor = dbExecutor;
        this.tx = tx;
        this.userContext = userContext;
    }

    public void deleteScheduleRecordsOlderThanOneYear() throws SQLException, AbstractIntegratedException {
        Calendar oneYearAgo = Calendar.getInstance();
        oneYearAgo.add(Calendar.YEAR, -1);
        dbExecutor.execute("DELETE FROM T_ABI_SCHEDULE_DETAIL WHERE FSTARTTIME < ?",
                new Object[] {new Timestamp(oneYearAgo.getTimeInMillis())});
    }

    public void closeExecutingSchedule() throws SQLException, AbstractIntegratedException {
        dbExecutor.execute("UPDATE T_ABI_SCHEDULE_DETAIL SET FSTATUS = 'closed', FENDTIME = ? WHERE FSTATUS = 'executing'",
                new Object[] {new Timestamp(System.currentTimeMillis())});
    }
}
