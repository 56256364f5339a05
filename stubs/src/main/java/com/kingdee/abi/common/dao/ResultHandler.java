// Stand-in for the host platform's DAO result handler.
package com.kingdee.abi.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
