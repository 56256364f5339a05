// Stand-in for the host platform's JDBC connection factory of a DB source.
package com.kingdee.abi.data.domain.source.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionFactory {

    Connection getConnection() throws SQLException;
}
