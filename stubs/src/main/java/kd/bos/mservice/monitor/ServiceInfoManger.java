// Stand-in for the platform's list of running nodes: this host (settings clusterName, appName, abi.host.ip) and the nodes in T_HOST_SERVICE_NODE.
package kd.bos.mservice.monitor;

import com.kingdee.abi.util.SystemPropertyUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class ServiceInfoManger {

    private static final ServiceInfoManger INSTANCE = new ServiceInfoManger();

    private ServiceInfoManger() {
    }

    public static ServiceInfoManger getInstance() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        List<ServiceInfo> nodes = new ArrayList<ServiceInfo>();
        nodes.add(new ServiceInfo(SystemPropertyUtil.getString("clusterName", "ABICluster"),
                SystemPropertyUtil.getString("appName", "abi"), SystemPropertyUtil.getString("abi.host.ip", "127.0.0.1")));
        try {
            return DBExecutorImpl.getInstance().query("SELECT FCLUSTERNAME, FAPPNAME, FHOSTIP FROM T_HOST_SERVICE_NODE",
                    new Object[0], rs -> {
                        while (rs.next()) {
                            nodes.add(new ServiceInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
                        }
                        return nodes;
                    });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read the service nodes", e);
        }
    }
}
