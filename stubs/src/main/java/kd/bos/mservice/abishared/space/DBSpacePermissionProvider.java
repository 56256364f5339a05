// Stand-in for the host platform's space permission provider over the database.
package kd.bos.mservice.abishared.space;

import com.kingdee.abi.collaboration.access.ISpacePermissionProvider;

public class DBSpacePermissionProvider implements ISpacePermissionProvider {
}
