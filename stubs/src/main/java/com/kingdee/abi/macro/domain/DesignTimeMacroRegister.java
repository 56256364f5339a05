// Stand-in for the host platform's design-time macro registry: holds the source reference collector.
package com.kingdee.abi.macro.domain;

public class DesignTimeMacroRegister {

    private static volatile Object current;

    public static void registBizMetaSourceRefCollector(Object collector) {
        current = collector;
    }
}
