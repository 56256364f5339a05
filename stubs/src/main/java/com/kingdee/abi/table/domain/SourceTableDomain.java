// Stand-in for the host platform's source-table domain: fetch state of a table in T_ABI_SOURCE_TABLE.
package com.kingdee.abi.table.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.sql.Timestamp;

public class SourceTableDomain {

    private final IDBExecutor dbExecutor;

    public SourceTableDomain(IDBExecutor dbExecutor, ITransactionManagement tx, UserContext userContext) {
        this.dbExecutor = dbExecutor;
    }

    /** Marks the table of the subject as fetched; the stand-in holds no source rows to copy. */
    public void extractData(String subjectId, String tableId) throws AbstractIntegratedException, SQLException {
        boolean exists = dbExecutor.query("SELECT 1 FROM T_ABI_SOURCE_TABLE WHERE FID = ? AND FSUBJECTID = ?",
                new Object[]{tableId, subjectId}, rs -> rs.next());
        if (!exists) {
            throw new SQLException("source table " + tableId + " of subject " + subjectId + " not found");
        }
        dbExecutor.execute("UPDATE T_ABI_SOURCE_TABLE SET FDATASTATUS = 1, FEXTRACTTIME = ? WHERE FID = ?",
                new Object[]{new Timestamp(System.currentTimeMillis()), tableId});
    }

    public boolean isDataFetchCompleted(String tableId) throws AbstractIntegratedException, SQLException {
        return dbExecutor.query("SELECT FDATASTATUS FROM T_ABI_SOURCE_TABLE WHERE FID = ?", new Object[]{tableId},
                rs -> rs.next() && rs.getInt(1) == 1);
    }
}
