// Stand-in for the host platform's permission service: answers from the grants table t_host_perm_grant; nothing is granted by default.
package kd.bos.servicehelper.permission;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** Ids of the applications in which the user holds any grant. */
    public static List<String> getUserBizApps(Long userId) {
        try {
            return DBExecutorImpl.getInstance().query(
                    "SELECT DISTINCT fappid FROM t_host_perm_grant WHERE fuserid = ?", new Object[]{userId}, rs -> {
                        List<String> appIds = new ArrayList<String>();
                        while (rs.next()) {
                            appIds.add(rs.getString(1));
                        }
                        return appIds;
                    });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read grants of user " + userId, e);
        }
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        try {
            return DBExecutorImpl.getInstance().query(
                    "SELECT 1 FROM t_host_perm_grant WHERE fuserid = ? AND fappid = ? AND fentitynum = ? AND fpermitem = ?",
                    new Object[]{userId, appId, entityNum, permItemId}, rs -> rs.next());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read grants of user " + userId, e);
        }
    }
}
