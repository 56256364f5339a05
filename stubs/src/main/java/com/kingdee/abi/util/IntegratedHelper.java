// Stand-in for the host platform's integration helper: answers from the stand-in user, role and metadata tables.
package com.kingdee.abi.util;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class IntegratedHelper {

    /** Role that makes a user an administrator of the analysis application. */
    private static final String QING_ADMIN_ROLE = "qing_admin";

    private IntegratedHelper() {
    }

    /** The preset user owns the preset space; its id is the setting abi.preset.user.id. */
    public static String getPresetUserId() {
        return SystemPropertyUtil.getString("abi.preset.user.id", "1");
    }

    public static boolean isCurrentUserInQingAdminRole() throws AbstractIntegratedException {
        UserContext uc = UserContext.getCurrent();
        if (uc == null || uc.getUserId() == null) {
            return false;
        }
        try {
            return DBExecutorImpl.getInstance().query(
                    "SELECT 1 FROM T_PERM_USERROLE WHERE FUSERID = ? AND FROLENUMBER = ?",
                    new Object[]{uc.getUserId(), QING_ADMIN_ROLE}, rs -> rs.next());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Name of the user from T_SEC_USER; the id itself when the user is unknown. */
    public static String getUserName(String userId) {
        try {
            String name = DBExecutorImpl.getInstance().query("SELECT FNAME FROM T_SEC_USER WHERE FID = ?",
                    new Object[]{userId}, rs -> rs.next() ? rs.getString(1) : null);
            return name == null ? userId : name;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Display name of the form with that number, or null. */
    public static String queryFormDisplayName(String formNumber) {
        try {
            return DBExecutorImpl.getInstance().query("SELECT FNAME FROM T_META_FORMDESIGN WHERE FNUMBER = ?",
                    new Object[]{formNumber}, rs -> rs.next() ? rs.getString(1) : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
