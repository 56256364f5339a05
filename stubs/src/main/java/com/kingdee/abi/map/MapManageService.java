// Stand-in for the host's map management service: map management is open to users granted its manage item.
package com.kingdee.abi.map;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MapManageService {

    private IDBExecutor dbExecutor;
    private UserContext userContext;

    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public byte[] checkMapPermission(UserContext userContext) {
        try {
            boolean granted = PermissionServiceHelper.checkPermission(Long.parseLong(userContext.getUserId()), "sys",
                    "abi_map", "manage");
            return ResponseUtil.output(new ResponseSuccessWrap(granted));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
