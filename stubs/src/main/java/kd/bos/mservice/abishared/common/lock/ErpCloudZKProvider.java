// Stand-in for the shared module's coordination-service provider of the platform; holds the address it was given.
package kd.bos.mservice.abishared.common.lock;

import com.kingdee.abi.common.distribute.zk.ZKProvider;

public class ErpCloudZKProvider extends ZKProvider {

    private final String zkUrl;

    public ErpCloudZKProvider(String zkUrl) {
        this.zkUrl = zkUrl;
    }
}
