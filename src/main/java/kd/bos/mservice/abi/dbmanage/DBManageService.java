/*
 * Answers whether the current user holds the manage permission on the abi_dbmanage form, wrapped
 * as a success response.
 */
package kd.bos.mservice.abi.dbmanage;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.Map;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 数据库连接管理
 */
public class DBManageService implements IUserContextable {

    // 数据库连接管理权限表单
    private static final String PERMISSION_ENTITY = "abi_dbmanage";
    private static final String PERMISSION_ITEM = "manage";

    /**
     * Must be set through setUserContext before checkDBManagePermission runs, because the check
     * reads the user id from it.
     */
    private UserContext userContext;

    @Override
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    /**
     * 数据库连接管理页面操作权限校验
     */
    public byte[] checkDBManagePermission(Map<String, String> params) {
        // The user id must parse as a long; a non-numeric id throws NumberFormatException instead
        // of returning false, and params is never read.
        boolean granted = PermissionServiceHelper.checkPermission(Long.parseLong(userContext.getUserId()), "sys",
                PERMISSION_ENTITY, PERMISSION_ITEM);
        return ResponseUtil.output(new ResponseSuccessWrap(granted));
    }
}
