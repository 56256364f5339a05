/*
 * Supplies the database executor and transaction manager from their getInstance factories. It
 * returns them either separately or paired in one TXDBExecutor for code that needs both.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.strategy.ICustomDBStrategy;
import com.kingdee.abi.common.strategy.TXDBExecutor;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

public class DBSupportStrategyImpl implements ICustomDBStrategy {
    @Override
    public TXDBExecutor getTXAndDBExecutor() {
        ITransactionManagement tx = TransactionManagementImpl.getInstance();
        IDBExecutor dbExecutor = DBExecutorImpl.getInstance();
        // The pair is built from the same getInstance calls that getDBExecutor and getTx use.
        return new TXDBExecutor(dbExecutor, tx);
    }

    @Override
    public IDBExecutor getDBExecutor() {
        return DBExecutorImpl.getInstance();
    }

    @Override
    public ITransactionManagement getTx() {
        return TransactionManagementImpl.getInstance();
    }

    @Override
    public String getId() {
        return ICustomDBStrategy.class.getName();
    }
}
