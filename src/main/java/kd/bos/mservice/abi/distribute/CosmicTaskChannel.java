/*
 * Sends task events to one remote node through an IDistributeTaskProcessor proxy built on
 * RemoteInvokerProxy, and lets this node abandon a queued remote task. Each task has a counter key
 * in the global session. Publishing adds 0 to it, and a claim adds 2 and wins only when the result
 * is 2, so of the abandon path and the re-execute path only the first to add 2 proceeds. After a
 * successful abandon, the channel reports itself unavailable for a few milliseconds.
 */
package kd.bos.mservice.abi.distribute;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.distribute.exception.TaskTransportException;
import com.kingdee.abi.common.distribute.task.AbstractTaskChannel;
import com.kingdee.abi.common.distribute.task.DistributeTaskMgr;
import com.kingdee.abi.common.distribute.task.IDistributeTaskProcessor;
import com.kingdee.abi.common.distribute.task.RemoteTaskRecorder;
import com.kingdee.abi.common.distribute.task.TaskEvent;
import com.kingdee.abi.common.distribute.task.TaskRequest;
import com.kingdee.abi.common.distribute.task.TaskResponse;
import com.kingdee.abi.common.framework.model.ServiceAsyncDispatcherModel;
import com.kingdee.abi.common.rpc.common.QRpcInvocationHandler;
import com.kingdee.abi.common.rpc.common.QRpcSystemApp;
import com.kingdee.abi.common.rpc.common.RemoteInvokerProxy;
import com.kingdee.abi.common.session.IGlobalSession;
import com.kingdee.abi.common.session.SessionUtil;
import com.kingdee.abi.util.LogUtil;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

public class CosmicTaskChannel extends AbstractTaskChannel {

	private IDistributeTaskProcessor distributeTaskProcessor;
	
	/**
	 * -1 means no task has been abandoned through this channel yet.
	 */
	private long recentAbandonTaskTime=-1L;
	public CosmicTaskChannel(String targetIp) {
		this(targetIp,null);
	}
	
	public CosmicTaskChannel(String targetIp,String appId) {
		super(targetIp);
		// If the proxy cannot be built, the channel is still constructed but is marked
		// unavailable.
		try {
			RemoteInvokerProxy remoteInvoker=new RemoteInvokerProxy(QRpcSystemApp.Qing,IDistributeTaskProcessor.class.getName(), targetIp);
			this.distributeTaskProcessor=(IDistributeTaskProcessor) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{IDistributeTaskProcessor.class}, new QRpcInvocationHandler(remoteInvoker, false,-1L));
			isAvailable.set(true);
		}catch(Exception e) {
			LogUtil.error("QingDistributeTask--init task channel with target server error,targetIP:"+targetIp);
			isAvailable.set(false);

		}
	}
	
	@Override
	public boolean isAvailable() {
		if(isAvailable.get()) {
			if(this.recentAbandonTaskTime==-1) {
				return true;
			}else {
				// For example, after an abandon at time 1000, a check at 1004 gives a duration of
				// 4 and returns false, while a check at 1006 gives 6 and returns true.
				long duration=System.currentTimeMillis()-this.recentAbandonTaskTime;
				if(duration<=5) {//ms
					return false;
				}else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void internalPublish(UserContext userContext, TaskEvent taskEvent) throws TaskTransportException {
		String sessionId = userContext.getSessionID();
		RemoteTaskRecorder currentTaskRecorder = getOrCreateTaskRecorder(sessionId, true);
		String taskId=taskEvent.getTaskId();
		TaskRequest request= (TaskRequest) taskEvent.getData();
        String taskStatusKey = "Distribute.QingTask-" + taskId;
		try {		
			// The task is recorded before sending so that handlePublishError can undo the record
			// if the send fails.
			currentTaskRecorder.recordNewPublishedTask(taskEvent);
            // Adding 0 leaves any existing counter value as it is; the result is ignored.
            SessionUtil.getGlobalSessionImpl().incrBy(taskStatusKey,0);
			ServiceAsyncDispatcherModel model = request.getTaskModel();
			distributeTaskProcessor.processTaskEvent(taskEvent);
			LogUtil.info("QingDistributeTask--publish task to server:"+getTargetIp()+", taskId="+taskId+",serviceType="+model.getServiceType()+",method="+model.getMethodName()+",currentServer:"+DistributeTaskMgr.getInstance().getLocalIp()+", userId="+userContext.getUserId());
		} catch (Throwable e) {
			currentTaskRecorder.handlePublishError(taskId);
			SessionUtil.getGlobalSessionImpl().remove(taskStatusKey);
			throw new TaskTransportException("publish task error",e);
		}	
	}

	@Override
	public boolean tryAbandonTask(String sessionId, String taskId) {
		// The false argument asks not to create a recorder. With no recorder for the session, the
		// task is unknown here and cannot be abandoned.
		RemoteTaskRecorder taskRecorder=getOrCreateTaskRecorder(sessionId,false);
		if(null==taskRecorder) {
			return false;
		}
		// A task that is already executing is never abandoned.
		if(taskRecorder.isExecuting(taskId)) {
			return false;
		}
		IGlobalSession globalQingSession = SessionUtil.getGlobalSessionImpl();
        String taskStatusKey ="Distribute.QingTask-" + taskId;
        long taskStatus = globalQingSession.incrBy(taskStatusKey,2);
        if(taskStatus==2L) {
			// This expiry is 60 minutes, compared with 30 on the re-execute path.
			globalQingSession.expireAfter(taskStatusKey,60, TimeUnit.MINUTES);
        	taskRecorder.clearSubmittedTaskForTimeout(taskId);
        	// Starts the short window in which isAvailable returns false.
        	this.recentAbandonTaskTime=System.currentTimeMillis();
        	return true;
        }else {
        	return false;
        }
	}

	@Override
	public void sendTaskResponse(TaskEvent response) throws TaskTransportException {
		try {
			LogUtil.info("QingDistributeTask--send task response to server:"+getTargetIp()+",taskId="+response.getTaskId()+",taskRespStatus= "+((TaskResponse)response.getData()).getStateCode()+",currentServer="+DistributeTaskMgr.getInstance().getLocalIp());
			distributeTaskProcessor.processTaskEvent(response);
		}catch(Throwable e) {
			throw new TaskTransportException("",e);
		}
	}

	@Override
	public void close() {
         // Only clears the availability flag; the proxy remains, and sendTaskResponse can still
         // call it.
         isAvailable.set(false);		
	}	
}
