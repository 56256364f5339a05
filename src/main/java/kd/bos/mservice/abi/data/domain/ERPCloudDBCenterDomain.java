/*
 * Checks whether a user holds the database center permission and resolves an app's database type
 * string. The one-argument check calls the two-argument one and turns its two permission
 * exceptions into false.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.exception.IntegratedRuntimeException;
import com.kingdee.abi.data.exception.db.DBCenterNoPermissionException;
import com.kingdee.abi.data.exception.db.DBCenterOwnerNoPermissionException;
import com.kingdee.abi.util.IntegratedHelper;

import kd.bos.db.DBRoute;
import kd.bos.mservice.abishared.integration.bizstrategyimpl.BizSourceConversionStrategyImpl;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 数据库中心权限相关业务
 */
public class ERPCloudDBCenterDomain {
    //权限表单
    private static final String DB_CENTER_PERMISSION_BILL_NUMBER = "db_center_permission";

    /**
     * 检测权限
     *
     * @param userContext
     * @return true - 有权限
     * @throws IntegratedRuntimeException
     */
    public boolean checkDBCenterPermission(UserContext userContext) throws IntegratedRuntimeException {
        // Checks the current user as owner; both permission-denied exceptions give false, while
        // IntegratedRuntimeException still propagates.
        boolean flag = false;
        try {
            String userId = userContext.getUserId();
            checkDBCenterPermission(userContext, userId);
            flag = true;
        } catch (DBCenterNoPermissionException e) {
            flag = false;
        } catch (DBCenterOwnerNoPermissionException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 获取数据库DBType
     *
     * @param appNumber
     * @return
     */
    public String getDBType(String appNumber) {
        // Resolves the app's DB route, then returns the persisted form of that route's DB type.
        DBRoute dbRoute = BizSourceConversionStrategyImpl.getDBRouteByAppNumber(appNumber);
        return BizSourceConversionStrategyImpl.getDbType(dbRoute).toPersistance();
    }

    public void checkDBCenterPermission(UserContext userContext, String ownerId) throws DBCenterNoPermissionException, IntegratedRuntimeException, DBCenterOwnerNoPermissionException {
        // ownerId must parse as a long, or Long.parseLong throws NumberFormatException.
        boolean flag = PermissionServiceHelper.checkPermission(Long.parseLong(ownerId), "sys", DB_CENTER_PERMISSION_BILL_NUMBER, "47150e89000000ac");
        if (!flag) {
            String userName = IntegratedHelper.getUserName(ownerId);
            // Denial for the current user throws DBCenterNoPermissionException; for any other
            // owner it throws DBCenterOwnerNoPermissionException.
            if (userContext.getUserId().equals(ownerId)) {
                throw new DBCenterNoPermissionException(userName);
            } else {
                throw new DBCenterOwnerNoPermissionException(userName);
            }
        }
        return;
    }
}
