// Stand-in for the host's distributed task request: the call to run and the user it runs for.
package com.kingdee.abi.common.distribute.task;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.framework.model.ServiceAsyncDispatcherModel;

public class TaskRequest {

    private final ServiceAsyncDispatcherModel taskModel;

    private final UserContext userContext;

    public TaskRequest(ServiceAsyncDispatcherModel taskModel, UserContext userContext) {
        this.taskModel = taskModel;
        this.userContext = userContext;
    }

    public ServiceAsyncDispatcherModel getTaskModel() {
        return taskModel;
    }

    public UserContext getUserContext() {
        return userContext;
    }
}
