// Stand-in for the platform's operation-log service: records each entry in T_HOST_OPLOG.
package kd.bos.servicehelper.log;

import java.sql.SQLException;
import java.sql.Timestamp;

import kd.bos.log.api.OpLogAppInfo;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class LogServiceHelper {

    private LogServiceHelper() {
    }

    public static void addLog(OpLogAppInfo opLogAppInfo) {
        try {
            DBExecutorImpl.getInstance().execute("INSERT INTO T_HOST_OPLOG (FAPPID, FOBJID, FCONTENT, FTIME) VALUES (?, ?, ?, ?)",
                    new Object[]{opLogAppInfo.getBizAppID(), opLogAppInfo.getBizObjID(), opLogAppInfo.toString(),
                        new Timestamp(System.currentTimeMillis())});
        } catch (SQLException e) {
            throw new IllegalStateException("cannot record the operation log", e);
        }
    }
}
