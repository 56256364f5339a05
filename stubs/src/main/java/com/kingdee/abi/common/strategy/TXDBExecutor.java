// Stand-in for the host platform's pair of DB executor and transaction.
package com.kingdee.abi.common.strategy;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

public class TXDBExecutor {

    private final IDBExecutor dbExecutor;

    private final ITransactionManagement tx;

    public TXDBExecutor(IDBExecutor dbExecutor, ITransactionManagement tx) {
        this.dbExecutor = dbExecutor;
        this.tx = tx;
    }

    public IDBExecutor getDBExecutor() {
        return dbExecutor;
    }

    public ITransactionManagement getTx() {
        return tx;
    }
}
