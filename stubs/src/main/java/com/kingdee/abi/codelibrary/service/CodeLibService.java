// Stand-in for the host's code library service: the code library is open to users granted its manage item.
package com.kingdee.abi.codelibrary.service;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.Map;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class CodeLibService implements IUserContextable {

    private UserContext userContext;

    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public byte[] checkCodeLibPermission(Map<String, String> params) {
        boolean granted = PermissionServiceHelper.checkPermission(Long.parseLong(userContext.getUserId()), "sys",
                "abi_codelib", "manage");
        return ResponseUtil.output(new ResponseSuccessWrap(granted));
    }
}
