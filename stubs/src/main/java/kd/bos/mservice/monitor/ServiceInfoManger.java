// Stand-in for the platform's list of running nodes: this host is the only one (settings clusterName, appName, abi.host.ip).
package kd.bos.mservice.monitor;

import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.Collections;
import java.util.List;

public final class ServiceInfoManger {

    private static final ServiceInfoManger INSTANCE = new ServiceInfoManger();

    private ServiceInfoManger() {
    }

    public static ServiceInfoManger getInstance() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        return Collections.singletonList(new ServiceInfo(SystemPropertyUtil.getString("clusterName", "ABICluster"),
                SystemPropertyUtil.getString("appName", "abi"), SystemPropertyUtil.getString("abi.host.ip", "127.0.0.1")));
    }
}
