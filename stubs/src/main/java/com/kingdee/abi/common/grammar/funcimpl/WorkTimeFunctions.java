// Stand-in for the host platform's work-time formula functions: holds the hooked work calendar calculator.
package com.kingdee.abi.common.grammar.funcimpl;

import java.util.Date;

public final class WorkTimeFunctions {

    public interface IWorkTimeCalculator {

        /** Work days of the organisation in [startDate, endDate], or -1 when it has no work calendar. */
        int getWorkDays(String orgNumber, Date startDate, Date endDate);
    }

    private static volatile IWorkTimeCalculator workTimeCalculator;

    private WorkTimeFunctions() {
    }

    public static void hookWorkTimeCalculator(IWorkTimeCalculator calculator) {
        workTimeCalculator = calculator;
    }
}
