// Stand-in for the host platform's strategy that hands out the DB executor and transaction.
package com.kingdee.abi.common.strategy;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

public interface ICustomDBStrategy extends ICustomStrategy {

    TXDBExecutor getTXAndDBExecutor();

    IDBExecutor getDBExecutor();

    ITransactionManagement getTx();
}
