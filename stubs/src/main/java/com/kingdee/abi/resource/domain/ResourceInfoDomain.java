// Stand-in for the host platform's resource info domain over T_ABI_RESOURCE_INFO.
package com.kingdee.abi.resource.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.resource.IResourceManager;

import java.sql.SQLException;

public class ResourceInfoDomain {

    private final IDBExecutor dbExecutor;

    public ResourceInfoDomain(IResourceManager resourceManager, UserContext userContext, IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void deleteInfoBySpaceId(String spaceId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute("DELETE FROM T_ABI_RESOURCE_INFO WHERE FSPACEID = ?", new Object[]{spaceId});
    }
}
