/*
 * Schedule executor for data extraction, registered by regist() under the EXTRACT_THEME_DATA
 * method name. Each run creates a new ThemeScheduleExecuteDomain over the inherited userContext,
 * tx and dbExecutor and extracts data for the schedule's source id. Licence checks use the shared
 * licence checker.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.manage.domain.ThemeScheduleExecuteDomain;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.schedule.model.ScheduleMethodNameEnum;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 抽取数据任务执行器
 */
public class SubjectExtractDataScheduleExecutor extends AbstractABIScheduleExecutor {

	public static void regist() {
		ScheduleExecuterFactory.register(ScheduleMethodNameEnum.EXTRACT_THEME_DATA.getScheduleMethodName(),
				SubjectExtractDataScheduleExecutor.class);
	}

	/**
	 * 抽取主题下所有源表的数据，源id为主题id
	 */
	@Override
	public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> map)
			throws AbstractException, SQLException {
		try {
			// Any exception from extraction leaves this method wrapped in a RuntimeException, so
			// no failure state is returned directly.
			new ThemeScheduleExecuteDomain(userContext, tx, dbExecutor).extractData(schedulePO.getSourceID());
		} catch (Exception e) {
			// handleException 根据原因判断执行状态
			throw new RuntimeException(e);
		}
		// Reached only when extractData finishes without throwing.
		return ExecuteStateEnum.SUCCESS;
	}

	@Override
	public LicenseCheckResult checkLicense(String sourceId, long currUserId) {
		// The licence result comes from the theme check and depends only on the source id.
		ILicenceChecker checker = LicenseCheckerUtil.getLicenseChecker();
		return checker.checkLicenseForTheme(sourceId);
	}
}
