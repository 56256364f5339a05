// Stand-in for the host platform's temp-file heartbeat handler: holds the data-source handler.
package com.kingdee.abi.filesystem.manager.heartbeat;

import com.kingdee.abi.common.heartbeat.DataSourceHandler;

public class AbstractHeartbeatTempFileHandler {

    private static volatile DataSourceHandler current;

    public static void setDataSourceHandler(DataSourceHandler handler) {
        current = handler;
    }
}
