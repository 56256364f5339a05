// Stand-in for the host's registry of task channels, one per other node.
package com.kingdee.abi.common.distribute.task;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.distribute.exception.TaskTransportException;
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

    /** Hands the task to the channel of that node. */
    public void publishTask(String serverIp, UserContext userContext, TaskEvent taskEvent) throws TaskTransportException {
        AbstractTaskChannel channel = channels.get(serverIp);
        if (channel == null || !channel.isAvailable()) {
            throw new TaskTransportException("no available task channel to " + serverIp, null);
        }
        channel.internalPublish(userContext, taskEvent);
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
