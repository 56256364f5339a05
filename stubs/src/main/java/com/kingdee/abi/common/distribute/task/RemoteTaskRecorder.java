// Stand-in for the host's record of the tasks one session published to another node.
package com.kingdee.abi.common.distribute.task;

import com.kingdee.abi.common.session.SessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteTaskRecorder {

    private final Map<String, TaskEvent> publishedTasks = new ConcurrentHashMap<String, TaskEvent>();

    public void recordNewPublishedTask(TaskEvent taskEvent) {
        publishedTasks.put(taskEvent.getTaskId(), taskEvent);
    }

    public void handlePublishError(String taskId) {
        publishedTasks.remove(taskId);
    }

    /** A task is executing once a node has taken it (its status key went from 0 to 1). */
    public boolean isExecuting(String taskId) {
        return publishedTasks.containsKey(taskId)
                && SessionUtil.getGlobalSessionImpl().incrBy("Distribute.QingTask-" + taskId, 0) == 1L;
    }

    public void clearSubmittedTaskForTimeout(String taskId) {
        publishedTasks.remove(taskId);
    }

    List<TaskEvent> getUnExecuteTasks() {
        List<TaskEvent> tasks = new ArrayList<TaskEvent>();
        for (TaskEvent task : publishedTasks.values()) {
            if (!isExecuting(task.getTaskId())) {
                tasks.add(task);
            }
        }
        return tasks;
    }
}
