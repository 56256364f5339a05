// Stand-in for the host platform's work-time functions: hold the hooked work-time calculator.
package com.kingdee.abi.common.grammar.funcimpl;

public class WorkTimeFunctions {

    private static volatile Object current;

    public static void hookWorkTimeCalculator(Object calculator) {
        current = calculator;
    }
}
