package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.schedule.model.ScheduleMethodNameEnum;
import com.kingdee.abi.util.LogUtil;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 邮件发布任务执行器
 */
public class EmailPublishScheduleExecutor extends AbstractABIScheduleExecutor {

    public static void regist() {
        ScheduleExecuterFactory.register(ScheduleMethodNameEnum.EMAIL_PUBLISH_EXECUTE.getScheduleMethodName(),
                EmailPublishScheduleExecutor.class);
    }

    /**
     * The job itself is not carried out by this module yet, so a run ends in the EXCEPTION state.
     */
    @Override
    public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> map)
            throws AbstractException, SQLException {
        LogUtil.warn("EmailPublishScheduleExecutor: job of source " + schedulePO.getSourceID() + " is not carried out yet");
        return ExecuteStateEnum.EXCEPTION;
    }

    @Override
    public LicenseCheckResult checkLicense(String sourceId, long currUserId) {
        ILicenceChecker checker = LicenseCheckerUtil.getLicenseChecker();
        return checker.checkLicenseForTheme(sourceId);
    }
}
