/*
 * Schedule executor that refreshes a publish's light-app cover image, registered by regist() under
 * the UPDATE_LAPP_THUMBNAIL method name. Each run builds a new PublishInfoScheduleExecuteDomain
 * from the inherited userContext, tx and dbExecutor and updates the thumbnail for the schedule's
 * source id. Licences are checked through the shared checker.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.publish.domain.PublishInfoScheduleExecuteDomain;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.schedule.model.ScheduleMethodNameEnum;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

/**
 * 更新lapp封面任务执行器
 */
public class UpdateLappThumbnailScheduleExecutor extends AbstractABIScheduleExecutor {

	public static void regist() {
		ScheduleExecuterFactory.register(ScheduleMethodNameEnum.UPDATE_LAPP_THUMBNAIL.getScheduleMethodName(),
				UpdateLappThumbnailScheduleExecutor.class);
	}

	/**
	 * 更新发布的lapp封面，源id为发布id
	 */
	@Override
	public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> map)
			throws AbstractException, SQLException {
		try {
			// A failure of any kind is wrapped in a RuntimeException, so this method returns no
			// failure state itself.
			new PublishInfoScheduleExecuteDomain(userContext, tx, dbExecutor).updateLappThumbnail(schedulePO.getSourceID());
		} catch (Exception e) {
			// handleException 根据原因判断执行状态
			throw new RuntimeException(e);
		}
		// Returned only once updateLappThumbnail returns normally.
		return ExecuteStateEnum.SUCCESS;
	}

	@Override
	public LicenseCheckResult checkLicense(String sourceId, long currUserId) {
		// The theme licence check is run against the source id, and nothing else affects the
		// result.
		ILicenceChecker checker = LicenseCheckerUtil.getLicenseChecker();
		return checker.checkLicenseForTheme(sourceId);
	}
}
