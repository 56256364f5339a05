/*
 * Answers whether the current user holds the manage permission on the abi_macro form, wrapped as a
 * success response.
 */
package kd.bos.mservice.abi.macro;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.Map;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 宏变量管理
 */
public class MacroService implements IUserContextable {

    // 宏变量管理权限表单
    private static final String PERMISSION_ENTITY = "abi_macro";
    private static final String PERMISSION_ITEM = "manage";

    /**
     * Filled through setUserContext; checkMacroPermission reads the user id from it, so that call
     * must come first.
     */
    private UserContext userContext;

    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * 宏变量管理页面操作权限校验
     */
    public byte[] checkMacroPermission(Map<String, String> params) {
        // A user id that is not numeric throws NumberFormatException rather than yielding false;
        // params is ignored.
        boolean granted = PermissionServiceHelper.checkPermission(Long.parseLong(userContext.getUserId()), "sys",
                PERMISSION_ENTITY, PERMISSION_ITEM);
        return ResponseUtil.output(new ResponseSuccessWrap(granted));
    }
}
