/*
 * Before an app is used, one metadata query checks it, and each failed condition becomes its own
 * exception. A database failure becomes an unchecked IllegalStateException instead.
 */
package kd.bos.mservice.abi.util;

import com.kingdee.abi.common.exception.AbstractException;

import java.sql.SQLException;

import kd.bos.mservice.abi.common.exception.AppCloudDisabledException;
import kd.bos.mservice.abi.common.exception.AppDisabledException;
import kd.bos.mservice.abi.common.exception.AppMetadataNotExistException;
import kd.bos.mservice.abi.common.exception.AppNotExistException;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 应用状态检查
 */
public class AppUtil {

    /**
     * 检查应用可用：应用存在、所在云启用、应用启用、应用元数据存在，否则抛出对应异常
     */
    public static void checkAppPerm(String appNumber) throws AbstractException {
        String[] app;
        try {
            // The LEFT JOIN keeps an app whose cloud row is missing. Column 3 is then null, not
            // "0", so the cloud check passes. Only the first matching row is read.
            app = DBExecutorImpl.getInstance().query(
                    "SELECT A.FENABLE, A.FHASMETA, C.FENABLE FROM T_META_BIZAPP A LEFT JOIN T_META_BIZCLOUD C ON C.FID = A.FBIZCLOUDID WHERE A.FNUMBER = ?",
                    new Object[]{appNumber},
                    rs -> rs.next() ? new String[]{rs.getString(1), rs.getString(2), rs.getString(3)} : null);
        } catch (SQLException e) {
            throw new IllegalStateException("query app " + appNumber + " failed", e);
        }
        if (app == null) {
            throw new AppNotExistException(appNumber);
        }
        // The checks run cloud, app, then metadata, so an app failing several reports its cloud
        // first. Only the exact string "0" fails a check; null or any other value passes.
        if ("0".equals(app[2])) {
            throw new AppCloudDisabledException(appNumber);
        }
        if ("0".equals(app[0])) {
            throw new AppDisabledException(appNumber);
        }
        if ("0".equals(app[1])) {
            throw new AppMetadataNotExistException(appNumber);
        }
    }
}
