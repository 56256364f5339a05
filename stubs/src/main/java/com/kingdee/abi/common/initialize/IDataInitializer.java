// Stand-in for the host platform's data initializer run when a space's data is initialized.
package com.kingdee.abi.common.initialize;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

public interface IDataInitializer {

    DataInitializeKeyEnum getKey();

    void initialize(IDBExecutor initializeDBExecutor) throws AbstractIntegratedException, SQLException;
}
