// Stand-in for the host framework's store of call results waiting for their client.
package com.kingdee.abi.common.framework.manage;

import com.kingdee.abi.common.framework.model.server.ServerRemoteCallMessage;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ClientCallManager {

    private static final Queue<ServerRemoteCallMessage> RESULTS = new ConcurrentLinkedQueue<ServerRemoteCallMessage>();

    private ClientCallManager() {
    }

    public static void setCallResult(ServerRemoteCallMessage message) {
        RESULTS.add(message);
    }
}
