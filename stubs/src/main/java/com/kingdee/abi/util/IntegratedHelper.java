// Stand-in for the host platform's integration helper: users and forms read from the stand-in tables.
package com.kingdee.abi.util;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class IntegratedHelper {

    private IntegratedHelper() {
    }

    /** Id of the preset (system) user, from setting abi.preset.user.id. */
    public static String getPresetUserId() {
        return SystemPropertyUtil.getString("abi.preset.user.id", "0");
    }

    /** Name of the user from T_SEC_USER; the id itself when the user is unknown. */
    public static String getUserName(String userId) {
        String name = queryOne("SELECT FNAME FROM T_SEC_USER WHERE FID = ?", userId);
        return name == null ? userId : name;
    }

    /** Display name of the form (entity) from T_META_ENTITY; the number itself when unknown. */
    public static String queryFormDisplayName(String formNumber) {
        String name = queryOne("SELECT FNAME FROM T_META_ENTITY WHERE FNUMBER = ?", formNumber);
        return name == null ? formNumber : name;
    }

    private static String queryOne(String sql, String param) {
        try {
            return DBExecutorImpl.getInstance().query(sql, new Object[]{param}, rs -> rs.next() ? rs.getString(1) : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
