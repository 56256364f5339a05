// Stand-in for the shared module's schedule engine.
package kd.bos.mservice.abishared.common.schedule;

import com.kingdee.abi.schedule.IScheduleEngine;

public class ScheduleEngine implements IScheduleEngine {
}
