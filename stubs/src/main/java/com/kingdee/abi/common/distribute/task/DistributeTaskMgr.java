// Stand-in for the host's registry of task channels, one per other node.
package com.kingdee.abi.common.distribute.task;

import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DistributeTaskMgr {

    private static final DistributeTaskMgr INSTANCE = new DistributeTaskMgr();

    private final Map<String, AbstractTaskChannel> channels = new ConcurrentHashMap<String, AbstractTaskChannel>();

    private DistributeTaskMgr() {
    }

    public static DistributeTaskMgr getInstance() {
        return INSTANCE;
    }

    /** This node's address, setting abi.host.ip. */
    public String getLocalIp() {
        return SystemPropertyUtil.getString("abi.host.ip", "127.0.0.1");
    }

    public boolean isTaskChannelExist(String serverIp) {
        return channels.containsKey(serverIp);
    }

    public void regNewTaskChannel(String serverIp, AbstractTaskChannel channel) {
        channels.put(serverIp, channel);
    }

    /** The removed channel, closed, or null when there was none. */
    public AbstractTaskChannel removeAndCloseChannel(String serverIp) {
        AbstractTaskChannel channel = channels.remove(serverIp);
        if (channel != null) {
            channel.close();
        }
        return channel;
    }
}
