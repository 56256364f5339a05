// Stand-in for the host platform's lapp thumbnail schedule execute domain: an update stamps the publish in T_ABI_PUBLISH.
package com.kingdee.abi.publish.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomain;

import java.sql.SQLException;
import java.sql.Timestamp;

public class PublishInfoScheduleExecuteDomain extends ScheduleExecuteDomain {

    public PublishInfoScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        super(userContext, tx, dbExecutor);
    }

    public void updateLappThumbnail(String publishId) throws AbstractIntegratedException, SQLException {
        if (!dbExecutor.query("SELECT 1 FROM T_ABI_PUBLISH WHERE FID = ?", new Object[]{publishId}, rs -> rs.next())) {
            throw new SQLException("publish " + publishId + " not found");
        }
        dbExecutor.execute("UPDATE T_ABI_PUBLISH SET FMODIFYTIME = ? WHERE FID = ?",
                new Object[]{new Timestamp(System.currentTimeMillis()), publishId});
    }
}
