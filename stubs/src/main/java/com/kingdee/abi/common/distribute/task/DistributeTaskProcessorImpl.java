// Stand-in for the host's task receiver: a request is run on this node, a response is logged.
package com.kingdee.abi.common.distribute.task;

import com.kingdee.abi.common.framework.manage.ThreadTaskInvokeController;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.LogUtil;

public class DistributeTaskProcessorImpl implements IDistributeTaskProcessor {

    @Override
    public void processTaskEvent(TaskEvent taskEvent) {
        Object data = taskEvent.getData();
        if (data instanceof TaskRequest) {
            // status 1: taken by this node; a publisher that already abandoned it left 2
            long status = SessionUtil.getGlobalSessionImpl().incrBy("Distribute.QingTask-" + taskEvent.getTaskId(), 1);
            if (status != 1L) {
                return;
            }
            TaskRequest request = (TaskRequest) data;
            ThreadTaskInvokeController.getInstance().submitReq(request.getTaskModel(), request.getUserContext(), true);
        } else if (data instanceof TaskResponse) {
            LogUtil.info("task " + taskEvent.getTaskId() + " answered with state " + ((TaskResponse) data).getStateCode());
        }
    }
}
