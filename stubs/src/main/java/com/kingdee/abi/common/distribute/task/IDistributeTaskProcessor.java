// Stand-in for the host's receiver of distributed task events.
package com.kingdee.abi.common.distribute.task;

public interface IDistributeTaskProcessor {

    void processTaskEvent(TaskEvent taskEvent);
}
