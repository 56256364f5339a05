// Stand-in for the platform's permission service: answers from the grants table T_ABI_PERM_GRANT; nothing is granted by default.
package kd.bos.servicehelper.permission;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        try {
            Integer count = DBExecutorImpl.getInstance().query(
                    "SELECT COUNT(*) FROM T_ABI_PERM_GRANT WHERE FUSERID = ? AND FAPPID = ? AND FENTITYNUM = ? AND FPERMITEMID = ?",
                    new Object[] {String.valueOf(userId), appId, entityNum, permItemId},
                    rs -> rs.next() ? rs.getInt(1) : 0);
            return count > 0;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
