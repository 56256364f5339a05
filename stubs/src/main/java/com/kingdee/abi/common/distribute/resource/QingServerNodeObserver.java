// Stand-in for the host's observer of server nodes: passes node changes to the listener of the task strategy.
package com.kingdee.abi.common.distribute.resource;

import com.kingdee.abi.common.distribute.task.DistributeTaskMgr;

import java.util.Set;

public abstract class QingServerNodeObserver {

    private volatile IServerNodeChangedListener listener;

    public abstract Set<String> getAllServerNodeIps();

    public abstract void initialize();

    void setListener(IServerNodeChangedListener listener) {
        this.listener = listener;
    }

    protected String getLocalIp() {
        return DistributeTaskMgr.getInstance().getLocalIp();
    }

    protected void notifyInitialise(Set<String> otherServerNodes) {
        if (listener != null) {
            listener.onServerInitialise(otherServerNodes);
        }
    }

    protected void notifyServerAdd(String serverIp) {
        if (listener != null) {
            listener.onServerAdd(serverIp);
        }
    }

    protected void notifyServerRemove(String serverIp) {
        if (listener != null) {
            listener.onServerRemove(serverIp);
        }
    }
}
