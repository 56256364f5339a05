// Stand-in for the host platform's registration point of design-time macro reference collectors.
package com.kingdee.abi.macro.domain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DesignTimeMacroRegister {

    public interface IBizMetaSourceRefCollector {
    }

    private static final List<IBizMetaSourceRefCollector> COLLECTORS = new CopyOnWriteArrayList<IBizMetaSourceRefCollector>();

    private DesignTimeMacroRegister() {
    }

    public static void registBizMetaSourceRefCollector(IBizMetaSourceRefCollector collector) {
        COLLECTORS.add(collector);
    }
}
