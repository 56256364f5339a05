// Stand-in for the host's channel that hands tasks to one other node.
package com.kingdee.abi.common.distribute.task;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.distribute.exception.TaskTransportException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractTaskChannel {

    protected final AtomicBoolean isAvailable = new AtomicBoolean(false);

    private final String targetIp;

    private final Map<String, RemoteTaskRecorder> taskRecorders = new ConcurrentHashMap<String, RemoteTaskRecorder>();

    protected AbstractTaskChannel(String targetIp) {
        this.targetIp = targetIp;
    }

    public abstract boolean isAvailable();

    protected abstract void internalPublish(UserContext userContext, TaskEvent taskEvent) throws TaskTransportException;

    public abstract boolean tryAbandonTask(String sessionId, String taskId);

    public abstract void sendTaskResponse(TaskEvent response) throws TaskTransportException;

    public abstract void close();

    public String getTargetIp() {
        return targetIp;
    }

    /** Null when the session has no recorder and create is false. */
    protected RemoteTaskRecorder getOrCreateTaskRecorder(String sessionId, boolean create) {
        if (!create) {
            return taskRecorders.get(sessionId);
        }
        return taskRecorders.computeIfAbsent(sessionId, id -> new RemoteTaskRecorder());
    }

    /** Tasks published through this channel that no node has taken yet. */
    public List<TaskEvent> getUnExecuteTasks() {
        List<TaskEvent> tasks = new ArrayList<TaskEvent>();
        for (RemoteTaskRecorder recorder : taskRecorders.values()) {
            tasks.addAll(recorder.getUnExecuteTasks());
        }
        return tasks;
    }
}
