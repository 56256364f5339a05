// Stand-in for the host framework's asynchronous service call: which client call it answers and what it runs.
package com.kingdee.abi.common.framework.model;

public class ServiceAsyncDispatcherModel {

    private final String clientID;

    private final String callID;

    private final int orderID;

    private final String serviceType;

    private final String methodName;

    public ServiceAsyncDispatcherModel(String clientID, String callID, int orderID, String serviceType, String methodName) {
        this.clientID = clientID;
        this.callID = callID;
        this.orderID = orderID;
        this.serviceType = serviceType;
        this.methodName = methodName;
    }

    public String getClientID() {
        return clientID;
    }

    public String getCallID() {
        return callID;
    }

    public int getOrderID() {
        return orderID;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getMethodName() {
        return methodName;
    }
}
