// Stand-in for the host framework's asynchronous dispatcher; this host has no asynchronous services, so requests are queued.
package com.kingdee.abi.common.framework.manage;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.framework.model.ServiceAsyncDispatcherModel;
import com.kingdee.abi.util.LogUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ThreadTaskInvokeController {

    private static final ThreadTaskInvokeController INSTANCE = new ThreadTaskInvokeController();

    private final Queue<ServiceAsyncDispatcherModel> pending = new ConcurrentLinkedQueue<ServiceAsyncDispatcherModel>();

    private ThreadTaskInvokeController() {
    }

    public static ThreadTaskInvokeController getInstance() {
        return INSTANCE;
    }

    public void submitReq(ServiceAsyncDispatcherModel model, UserContext userContext, boolean remote) {
        pending.add(model);
        LogUtil.info("queued " + model.getServiceType() + "." + model.getMethodName() + " for user "
                + (userContext == null ? null : userContext.getUserId()));
    }
}
