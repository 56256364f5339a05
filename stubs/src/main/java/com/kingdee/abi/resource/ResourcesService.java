// Stand-in for the host's resource service: a resource in T_ABI_RESOURCE may be used by its creator.
package com.kingdee.abi.resource;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

public class ResourcesService {

    private UserContext userContext;
    private IDBExecutor dbExecutor;

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public byte[] checkResourcePermission(String resourceId) {
        try {
            boolean owned = dbExecutor.query("SELECT FID FROM T_ABI_RESOURCE WHERE FID = ? AND FCREATORID = ?",
                    new Object[] {resourceId, userContext.getUserId()}, rs -> rs.next());
            return ResponseUtil.output(new ResponseSuccessWrap(owned));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
