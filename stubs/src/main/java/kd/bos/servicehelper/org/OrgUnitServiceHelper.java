// Stand-in for the host platform's org unit service helper: superiors from T_ORG_STRUCTURE.
package kd.bos.servicehelper.org;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    /** Superior org ids of the org in the given view, nearest first. */
    public static List<Long> getSuperiorOrgs(String viewNumber, Long orgId) {
        try {
            return DBExecutorImpl.getInstance().query(
                    "SELECT FPARENTID FROM T_ORG_STRUCTURE WHERE FVIEW = ? AND FORGID = ? ORDER BY FLEVEL",
                    new Object[]{viewNumber, orgId}, rs -> {
                        List<Long> ids = new ArrayList<Long>();
                        while (rs.next()) {
                            ids.add(rs.getLong(1));
                        }
                        return ids;
                    });
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
