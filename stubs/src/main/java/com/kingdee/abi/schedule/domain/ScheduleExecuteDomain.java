// Stand-in for the host platform's schedule execution domain: the base of the domains that carry scheduled jobs out.
package com.kingdee.abi.schedule.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

public class ScheduleExecuteDomain {

    protected final IDBExecutor dbExecutor;

    public ScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    /** A message to the creator of the push config in the table, naming the config and its publish. */
    protected void sendPushMessage(String table, String kind, String configId) throws AbstractIntegratedException, SQLException {
        Object[] config = dbExecutor.query("SELECT FNAME, FPUBLISHID, FCREATORID FROM " + table + " WHERE FID = ?",
                new Object[]{configId}, rs -> rs.next() ? new Object[]{rs.getString(1), rs.getString(2), rs.getString(3)} : null);
        if (config == null) {
            throw new SQLException(table + " has no row " + configId);
        }
        dbExecutor.execute("INSERT INTO T_ABI_MESSAGE (FID, FUSERID, FCONTENT, FCREATETIME) VALUES (?, ?, ?, ?)",
                new Object[]{UUID.randomUUID().toString(), config[2],
                    kind + " push " + config[0] + " of publish " + config[1] + " sent", new Timestamp(System.currentTimeMillis())});
    }
}
