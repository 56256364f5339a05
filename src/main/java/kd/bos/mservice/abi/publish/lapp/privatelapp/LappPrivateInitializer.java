/*
 * Registers LappScheduleExecuteDomain with the schedule domain factory under the key
 * lappPrivatePushExecute, so schedules can look that domain up by this key.
 */
package kd.bos.mservice.abi.publish.lapp.privatelapp;

import com.kingdee.abi.publish.target.lapp.LappScheduleExecuteDomain;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomainFactory;

/**
 * 私有域门户初始化：注册私有域门户推送的定时任务实体
 */
public class LappPrivateInitializer {

    public static final String LAPP_PRIVATE_PUSH_EXECUTE = "lappPrivatePushExecute";

    public static void init() {
        ScheduleExecuteDomainFactory.regist(LAPP_PRIVATE_PUSH_EXECUTE, LappScheduleExecuteDomain.class);
    }
}
