// Stand-in for the host platform's transaction management.
package com.kingdee.abi.common.dao;

public interface ITransactionManagement {

    void beginRequired();

    void markRollback();

    void end();
}
