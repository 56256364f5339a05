// Stand-in for the host platform's work-time functions: hold the hooked work-time calculator.
package com.kingdee.abi.common.grammar.funcimpl;

import java.util.Date;

public class WorkTimeFunctions {

    public interface IWorkTimeCalculator {

        /** Work days of the organisation in [startDate, endDate], or -1 when it has no work calendar. */
        int getWorkDays(String orgNumber, Date startDate, Date endDate);
    }

    private static volatile IWorkTimeCalculator current;

    public static void hookWorkTimeCalculator(IWorkTimeCalculator calculator) {
        current = calculator;
    }
}
