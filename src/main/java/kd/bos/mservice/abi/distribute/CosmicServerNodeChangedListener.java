/*
 * Reacts to node membership events by keeping one CosmicTaskChannel per remote node in the shared
 * DistributeTaskMgr. A joining node gets a channel unless it is the local IP or already has one.
 * When a node is removed, its channel is closed, and its tasks that had not started are claimed
 * through a shared counter and resubmitted on this node.
 */
package kd.bos.mservice.abi.distribute;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.distribute.resource.IServerNodeChangedListener;
import com.kingdee.abi.common.distribute.task.AbstractTaskChannel;
import com.kingdee.abi.common.distribute.task.DistributeTaskMgr;
import com.kingdee.abi.common.distribute.task.TaskEvent;
import com.kingdee.abi.common.distribute.task.TaskRequest;
import com.kingdee.abi.common.framework.manage.ClientCallManager;
import com.kingdee.abi.common.framework.manage.ThreadTaskInvokeController;
import com.kingdee.abi.common.framework.model.ServiceAsyncDispatcherModel;
import com.kingdee.abi.common.framework.model.server.ServerRemoteCallMessage;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.response.ResponseErrorWrap;
import com.kingdee.abi.util.LogUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CosmicServerNodeChangedListener implements IServerNodeChangedListener {

	private DistributeTaskMgr taskMgr=DistributeTaskMgr.getInstance();
	
	@Override
	public void onServerInitialise(Set<String> otherServerNodes) {
		try {
			for(String serverIp:otherServerNodes) {
				if(serverIp.equals(taskMgr.getLocalIp())) {
					continue;
				}
				if(taskMgr.isTaskChannelExist(serverIp)) {
					continue;
				}
				taskMgr.regNewTaskChannel(serverIp, new CosmicTaskChannel(serverIp));				
			}
		}catch(Exception e) {
			LogUtil.error("QingDistributeTask--handle mq initialize error",e);
		}	
	}
	
	@Override
	public void onServerAdd(String serverIp) {
		// An empty IP is ignored. The local-IP and existing-channel checks also cover the local
		// IP, which the observer's later polls do not filter out.
		if(serverIp.isEmpty()) {
			return;
		}
		if(serverIp.equals(taskMgr.getLocalIp())) {
			return;
		}
		if(taskMgr.isTaskChannelExist(serverIp)) {
			return;
		}
		taskMgr.regNewTaskChannel(serverIp, new CosmicTaskChannel(serverIp));
	}

	@Override
	public void onServerRemove(String serverIp) {
		// removeAndCloseChannel may return null, which reExecuteWaitingTask treats as nothing to
		// do.
		AbstractTaskChannel taskChannel=taskMgr.removeAndCloseChannel(serverIp);
		reExecuteWaitingTask(taskChannel);
	}
	
	private void reExecuteWaitingTask(AbstractTaskChannel taskChannel) {
		if(null==taskChannel) {
			return;
		}
		List<TaskEvent> unExecuteTasks = taskChannel.getUnExecuteTasks();
		IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
		for(TaskEvent taskEvent : unExecuteTasks) {
			String taskStatusKey ="Distribute.QingTask-" + taskEvent.getTaskId();
        	// Adds 2 to the same key that CosmicTaskChannel sets up and that tryAbandonTask also
        	// increments. A result of exactly 2 means the counter was 0, so no other claim came
        	// first and this node takes the task; any other value skips it.
        	long taskStatus = globalQingSession.incrBy(taskStatusKey,2);
        	if(taskStatus==2L) {
            	globalQingSession.expireAfter(taskStatusKey, 30, TimeUnit.MINUTES);
                TaskRequest taskRequest=(TaskRequest)taskEvent.getData();
                ServiceAsyncDispatcherModel model=taskRequest.getTaskModel();
                UserContext userContext =taskRequest.getUserContext();
                try {
                	// The task's user context is restored on this thread before the task is
                	// submitted locally.
                	userContext.restore();
                	LogUtil.info("QingDistributeTask--abandon remote task,resubmit local,taskId=" + taskEvent.getTaskId() + ",remote server=" + taskChannel.getTargetIp() + ",currentServer=" + DistributeTaskMgr.getInstance().getLocalIp()+", userId="+userContext.getUserId());
                	ThreadTaskInvokeController.getInstance().submitReq(taskRequest.getTaskModel(),userContext,false); 
                }catch(Exception e) {
                	// If local resubmission fails, an error result is recorded for the call
                	// identified by the model's client, call and order ids, so that call still
                	// gets an answer.
                	ServerRemoteCallMessage serverRemoteCallMessage=new ServerRemoteCallMessage(
							model.getClientID(), 
							model.getCallID(), 
							model.getOrderID(),
							new ResponseErrorWrap(e)
                			);
                	ClientCallManager.setCallResult(serverRemoteCallMessage);
                	LogUtil.error("QingDistributeTask--reExecuteWaitingTask error", e);
                }
        	}
		}
	}
}
