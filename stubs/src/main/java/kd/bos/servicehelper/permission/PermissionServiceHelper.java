// Stand-in for the platform's permission service: answers from the grants table; nothing is granted by default.
package kd.bos.servicehelper.permission;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        try {
            return DBExecutorImpl.getInstance().query(
                    "SELECT 1 FROM T_PERM_GRANT WHERE FUSERID = ? AND FAPPID = ? AND FENTITY = ? AND FPERMITEM = ?",
                    new Object[]{String.valueOf(userId), appId, entityNumber, permItemId}, rs -> rs.next());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
