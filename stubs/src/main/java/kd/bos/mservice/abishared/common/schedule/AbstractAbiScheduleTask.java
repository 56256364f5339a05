// Stand-in for the shared module's scheduled task base.
package kd.bos.mservice.abishared.common.schedule;

import kd.bos.exception.KDException;

public abstract class AbstractAbiScheduleTask {

    public abstract void setTaskId(String taskId);

    public abstract void stop() throws KDException;
}
