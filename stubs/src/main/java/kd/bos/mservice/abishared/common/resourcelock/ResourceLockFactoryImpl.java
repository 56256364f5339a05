// Stand-in for the host platform's resource lock factory of the shared module.
package kd.bos.mservice.abishared.common.resourcelock;

import com.kingdee.abi.common.lock.ResourceLockFactory;

public class ResourceLockFactoryImpl extends ResourceLockFactory {
}
