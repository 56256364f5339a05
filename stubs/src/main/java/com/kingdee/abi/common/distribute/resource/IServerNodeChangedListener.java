// Stand-in for the host's listener of server nodes joining and leaving.
package com.kingdee.abi.common.distribute.resource;

import java.util.Set;

public interface IServerNodeChangedListener {

    void onServerInitialise(Set<String> otherServerNodes);

    void onServerAdd(String serverIp);

    void onServerRemove(String serverIp);
}
