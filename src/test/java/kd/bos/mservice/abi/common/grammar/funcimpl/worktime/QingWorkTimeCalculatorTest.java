/*
 * Seeds an org, its child org and two calendars for the parent, then checks the work-day count
 * that the calculator hooked in at startup returns through the host's getWorkDays function. The
 * test depends on initializeOnStart running first and on rows inserted directly into the shared
 * database.
 */
package kd.bos.mservice.abi.common.grammar.funcimpl.worktime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.kingdee.abi.common.grammar.funcimpl.WorkTimeFunctions;
import com.kingdee.abi.common.init.InitializeHelper;

import java.sql.Date;
import java.util.HashSet;

import kd.bos.mservice.abi.data.util.BaseDataServiceHelper;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import org.junit.jupiter.api.Test;

/** The host's work-days function, answered by the calculator the start hooks in. */
class QingWorkTimeCalculatorTest {

    @Test
    void workDaysFollowTheOrgCalendarWithPersonalDaysOff() throws Exception {
        InitializeHelper.initializeOnStart();
        sql("INSERT INTO \"bos_org\" VALUES (6001, 'i6org', 'Org'), (6002, 'i6child', 'Child org')");
        sql("INSERT INTO T_ORG_STRUCTURE VALUES ('01', 6002, 6001, 1)");
        // Both calendars belong to org 6001. Calendar 6102 has a single entry, the personal day
        // off.
        sql("INSERT INTO \"bd_workcalendar\" VALUES (6101, 6001, '0'), (6102, 6001, '1')");
        // 2030-01-05 and -06 are days off in the org calendar; the personal calendar takes 2030-01-02 off too
        sql("INSERT INTO \"bd_workcalendar_dateentry\" VALUES (61011, 6101, '2030-01-01', '0'), (61012, 6101, '2030-01-02', '0'),"
                + " (61013, 6101, '2030-01-03', '0'), (61014, 6101, '2030-01-04', '0'), (61015, 6101, '2030-01-05', '1'),"
                + " (61016, 6101, '2030-01-06', '1'), (61017, 6101, '2030-01-07', '0'), (61021, 6102, '2030-01-02', '1')");

        // Seven days minus the two org days off leaves five, and minus the personal day off leaves
        // four. From the second to the fourth day, three days minus the personal one leave two.
        assertEquals(4, WorkTimeFunctions.getWorkDays("i6org", day("2030-01-01"), day("2030-01-07")));
        assertEquals(2, WorkTimeFunctions.getWorkDays("i6org", day("2030-01-02"), day("2030-01-04")));
        // a start with milliseconds, as the current time has, still counts its own day
        assertEquals(4, WorkTimeFunctions.getWorkDays("i6org", new java.util.Date(day("2030-01-01").getTime() + 123), day("2030-01-07")));
        // the merged calendar holds the work days only
        assertEquals(4, BaseDataServiceHelper.getWorkCalendar("i6org", day("2030-01-01"), day("2030-01-07"), new HashSet<>())
                .getDynamicObjectCollection("dateentry").size());
        // an org without a calendar of its own uses its superior's
        assertEquals(4, WorkTimeFunctions.getWorkDays("i6child", day("2030-01-01"), day("2030-01-07")));
        // An org with no calendar of its own and none above it gives -1 rather than zero.
        assertEquals(-1, WorkTimeFunctions.getWorkDays("i6none", day("2030-01-01"), day("2030-01-07")));
    }

    /**
     * Returns local midnight of the given day as a java.util.Date.
     */
    private static java.util.Date day(String date) {
        return new java.util.Date(Date.valueOf(date).getTime());
    }

    private static void sql(String sql) throws Exception {
        DBExecutorImpl.getInstance().execute(sql, null);
    }
}
