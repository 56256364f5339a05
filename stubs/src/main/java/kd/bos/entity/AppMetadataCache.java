// Stand-in for the host platform's application metadata: applications from the metadata table T_META_BIZAPP.
package kd.bos.entity;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

import java.sql.SQLException;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    /** The application with this number (or id); null when there is none. */
    public static AppInfo getAppInfo(String appNumber) {
        try {
            return DBExecutorImpl.getInstance().query("SELECT FID FROM T_META_BIZAPP WHERE FNUMBER = ? OR FID = ?",
                    new Object[]{appNumber, appNumber}, rs -> rs.next() ? new AppInfo(rs.getString(1)) : null);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read application " + appNumber, e);
        }
    }
}
