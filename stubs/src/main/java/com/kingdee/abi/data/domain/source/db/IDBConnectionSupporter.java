// Stand-in for the host platform's connection-checking source domain.
package com.kingdee.abi.data.domain.source.db;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.data.exception.db.AbstractDBConnectException;
import com.kingdee.abi.data.model.designtime.AbstractSource;

public interface IDBConnectionSupporter {

    boolean checkConnection(UserContext context, AbstractSource source) throws AbstractDBConnectException;
}
