/*
 * Concrete schedule task in which both setting a task id and stopping do nothing.
 */
package kd.bos.mservice.abi.schedule;

import kd.bos.exception.KDException;
import kd.bos.mservice.abishared.common.schedule.AbstractAbiScheduleTask;

public class AbiScheduleTaskImpl extends AbstractAbiScheduleTask{

	@Override
	public void setTaskId(String taskId) {
		
	}

	@Override
	public void stop() throws KDException {
		
	}

}
