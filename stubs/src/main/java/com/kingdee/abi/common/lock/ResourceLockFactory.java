// Stand-in for the host platform's resource lock factory: the environment registers its implementation.
package com.kingdee.abi.common.lock;

public abstract class ResourceLockFactory {

    private static volatile ResourceLockFactory instance;

    public static void regist(ResourceLockFactory factory) {
        instance = factory;
    }
}
