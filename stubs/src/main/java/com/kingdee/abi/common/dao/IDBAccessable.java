// Stand-in for the host platform's interface through which a request handler receives DB executor and transaction.
package com.kingdee.abi.common.dao;

public interface IDBAccessable {

    void setDBExecutor(IDBExecutor dbExecutor);

    void setTx(ITransactionManagement tx);
}
