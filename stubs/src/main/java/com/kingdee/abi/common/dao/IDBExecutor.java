// Stand-in for the host platform's DB executor interface.
package com.kingdee.abi.common.dao;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;

public interface IDBExecutor {

    void execute(String sql, Object[] params) throws AbstractIntegratedException, SQLException;

    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws AbstractIntegratedException, SQLException;
}
