// Stand-in for the platform's operation-log service: writes the record to the log.
package kd.bos.servicehelper.log;

import com.kingdee.abi.util.LogUtil;

import kd.bos.log.api.OpLogAppInfo;

public final class LogServiceHelper {

    private LogServiceHelper() {
    }

    public static void addLog(OpLogAppInfo opLogAppInfo) {
        LogUtil.info("operation log: " + opLogAppInfo);
    }
}
