// Stand-in for the host platform's space locks, kept in T_ABI_COLLABORATION_LOCK.
package com.kingdee.abi.collaboration.domain;

import com.kingdee.abi.collaboration.model.CollaborationLock;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CollaborationLockDomain {

    private final IDBExecutor dbExecutor;

    public CollaborationLockDomain(ITransactionManagement tx, IDBExecutor dbExecutor, UserContext userContext) {
        this.dbExecutor = dbExecutor;
    }

    public List<CollaborationLock> getLockInfo(String spaceId, List<String> lockKeys)
            throws AbstractIntegratedException, SQLException {
        List<CollaborationLock> locks = new ArrayList<CollaborationLock>();
        for (String key : lockKeys) {
            locks.addAll(dbExecutor.query(
                    "SELECT FLOCKKEY, FHOLDERID FROM T_ABI_COLLABORATION_LOCK WHERE FSPACEID = ? AND FLOCKKEY = ?",
                    new Object[]{spaceId, key}, rs -> {
                        List<CollaborationLock> found = new ArrayList<CollaborationLock>();
                        while (rs.next()) {
                            found.add(new CollaborationLock(rs.getString(1), rs.getString(2)));
                        }
                        return found;
                    }));
        }
        return locks;
    }

    public void batchReleaseLock(String spaceId, List<String> lockKeys, Set<String> holderIds)
            throws AbstractIntegratedException, SQLException {
        for (String key : lockKeys) {
            for (String holderId : holderIds) {
                dbExecutor.execute("DELETE FROM T_ABI_COLLABORATION_LOCK WHERE FSPACEID = ? AND FLOCKKEY = ? AND FHOLDERID = ?",
                        new Object[]{spaceId, key, holderId});
            }
        }
    }
}
