// Stand-in for the host platform's check run before a DB connection is handed out.
package com.kingdee.abi.data.domain.source.db;

import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.data.exception.db.AbstractDBConnectException;

public interface IDBConnectionCheckerStrategy extends ICustomStrategy {

    void check() throws AbstractDBConnectException;
}
