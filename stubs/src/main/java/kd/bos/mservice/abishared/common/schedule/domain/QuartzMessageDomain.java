// Stand-in for the host platform's scheduled-task message domain.
package kd.bos.mservice.abishared.common.schedule.domain;

public class QuartzMessageDomain {
}
