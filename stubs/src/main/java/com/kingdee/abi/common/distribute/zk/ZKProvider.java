// Stand-in for the host's coordination-service provider.
package com.kingdee.abi.common.distribute.zk;

public abstract class ZKProvider {
}
