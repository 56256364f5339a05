// Stand-in for the host platform's design-time macro registry: holds the source reference collector.
package com.kingdee.abi.macro.domain;

public class DesignTimeMacroRegister {

    public interface IBizMetaSourceRefCollector {
    }

    private static volatile IBizMetaSourceRefCollector current;

    public static void registBizMetaSourceRefCollector(IBizMetaSourceRefCollector collector) {
        current = collector;
    }
}
