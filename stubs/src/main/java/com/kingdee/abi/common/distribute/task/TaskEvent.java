// Stand-in for the host's distributed task event: a task id and its request or response.
package com.kingdee.abi.common.distribute.task;

import java.io.Serializable;

public class TaskEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String taskId;

    private final Object data;

    public TaskEvent(String taskId, Object data) {
        this.taskId = taskId;
        this.data = data;
    }

    public String getTaskId() {
        return taskId;
    }

    public Object getData() {
        return data;
    }
}
