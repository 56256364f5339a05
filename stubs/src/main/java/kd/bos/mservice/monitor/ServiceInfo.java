// Stand-in for the platform's description of a running service node.
package kd.bos.mservice.monitor;

public class ServiceInfo {

    private final String clusterName;

    private final String appName;

    private final String hostIp;

    public ServiceInfo(String clusterName, String appName, String hostIp) {
        this.clusterName = clusterName;
        this.appName = appName;
        this.hostIp = hostIp;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getAppName() {
        return appName;
    }

    public String getHostIp() {
        return hostIp;
    }
}
