// Stand-in for the shared module's schedule engine: handed to domains that plan jobs; jobs run through ScheduleExecuterFactory.
package kd.bos.mservice.abishared.common.schedule;

public class ScheduleEngine {
}
