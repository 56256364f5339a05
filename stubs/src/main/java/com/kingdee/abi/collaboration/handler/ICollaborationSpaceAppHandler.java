// Stand-in for the host platform's collaboration space handler of one application.
package com.kingdee.abi.collaboration.handler;

import com.kingdee.abi.collaboration.model.AppType;
import com.kingdee.abi.common.exception.AbstractIntegratedException;

import java.sql.SQLException;
import java.util.Set;

public interface ICollaborationSpaceAppHandler {

    boolean hasAppLicense(String userId);

    int checkAppLicense(String userId);

    boolean checkPresetSpacePermission() throws AbstractIntegratedException;

    boolean hasSpaceData(String sourceSpaceId) throws AbstractIntegratedException, SQLException;

    Set<String> filterLockedSpaceDataUser(Set<String> provisionalLockUserIds, String sourceSpaceId)
            throws AbstractIntegratedException, SQLException;

    void releaseSpaceDataLock(Set<String> lockedUserIds, String sourceSpaceId)
            throws AbstractIntegratedException, SQLException;

    void deleteSpaceData(String sourceSpaceId) throws AbstractIntegratedException, SQLException;

    AppType getAppType();
}
