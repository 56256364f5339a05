// Stand-in for the host's management hand-over service: the hand-over page is open to users granted its manage item.
package com.kingdee.abi.manage.handover;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class HandOverService {

    public byte[] checkHandOverManagePermission() {
        try {
            UserContext current = UserContext.getCurrent();
            String userId = (current != null ? current : new IntegratedUserContext()).getUserId();
            boolean granted = PermissionServiceHelper.checkPermission(Long.parseLong(userId), "sys", "abi_handover", "manage");
            return ResponseUtil.output(new ResponseSuccessWrap(granted));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
