/*
 * Counts the work days of an organization between two dates by loading its work calendar and
 * counting the dateentry rows not marked as non-work.
 */
package kd.bos.mservice.abi.common.grammar.funcimpl.worktime;

import com.kingdee.abi.common.grammar.funcimpl.WorkTimeFunctions;

import java.time.YearMonth;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.abi.data.util.BaseDataServiceHelper;

/**
 * 工作日历计算器：按组织的工作日历计算工作日
 */
public class QingWorkTimeCalculator implements WorkTimeFunctions.IWorkTimeCalculator {

    /** datetype of a non-work day in the calendar entries */
    private static final String NON_WORK_DAY = "1";

    @Override
    public int getWorkDays(String orgNumber, Date startDate, Date endDate) {
        // Passed for getWorkCalendar to fill; this method does not read it afterwards.
        Set<YearMonth> unsetMonths = new HashSet<>();
        DynamicObject workCalendar = BaseDataServiceHelper.getWorkCalendar(orgNumber, startDate, endDate, unsetMonths);
        if (workCalendar == null) {
            // -1 marks a missing calendar, which keeps it distinct from a valid count of 0.
            return -1;
        }
        // The merged calendar holds work days; an entry still marked as a non-work day is skipped
        // here.
        int workDays = 0;
        for (DynamicObject date : workCalendar.getDynamicObjectCollection("dateentry")) {
            // The constant is compared first, so a null datetype is counted as a work day.
            if (!NON_WORK_DAY.equals(date.getString("datetype"))) {
                workDays++;
            }
        }
        return workDays;
    }
}
