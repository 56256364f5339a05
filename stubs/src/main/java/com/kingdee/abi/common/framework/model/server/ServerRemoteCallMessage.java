// Stand-in for the host framework's answer to a client call.
package com.kingdee.abi.common.framework.model.server;

public class ServerRemoteCallMessage {

    private final String clientID;

    private final String callID;

    private final int orderID;

    private final Object result;

    public ServerRemoteCallMessage(String clientID, String callID, int orderID, Object result) {
        this.clientID = clientID;
        this.callID = callID;
        this.orderID = orderID;
        this.result = result;
    }

    @Override
    public String toString() {
        return clientID + "/" + callID + "#" + orderID + ": " + result;
    }
}
