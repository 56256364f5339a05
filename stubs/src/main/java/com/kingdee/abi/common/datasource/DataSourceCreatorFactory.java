// Stand-in for the host platform's data-source creator factory: a creator bound to the user, executor and table it was asked for.
package com.kingdee.abi.common.datasource;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.domain.AbstractDomain;

public class DataSourceCreatorFactory {

    public static AbstractDomain.IDataSourceCreator getDataSourceCreator(UserContext userContext, IDBExecutor dbExecutor,
            String tableId) {
        return new TableDataSourceCreator(userContext, dbExecutor, tableId);
    }

    private static class TableDataSourceCreator implements AbstractDomain.IDataSourceCreator {

        private final UserContext userContext;
        private final IDBExecutor dbExecutor;
        private final String tableId;

        TableDataSourceCreator(UserContext userContext, IDBExecutor dbExecutor, String tableId) {
            this.userContext = userContext;
            this.dbExecutor = dbExecutor;
            this.tableId = tableId;
        }
    }
}
