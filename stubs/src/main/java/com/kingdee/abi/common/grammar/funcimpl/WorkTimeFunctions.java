// Stand-in for the host platform's work-time functions: the formula function for work days, computed by the hooked calculator.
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

    /** The work-days function of the host's formulas. */
    public static int getWorkDays(String orgNumber, Date startDate, Date endDate) {
        if (current == null) {
            throw new IllegalStateException("no work-time calculator hooked");
        }
        return current.getWorkDays(orgNumber, startDate, endDate);
    }
}
