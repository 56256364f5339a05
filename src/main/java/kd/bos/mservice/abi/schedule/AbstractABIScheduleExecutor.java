/*
 * Base class for schedule executors that turns an exception from a failed run into an execution
 * state, so every subclass shares one classification.
 */
package kd.bos.mservice.abi.schedule;

import com.kingdee.abi.datasource.exception.DataSourcePersistenceNoSpaceException;
import com.kingdee.abi.datasource.exception.DataSourcePersistenceSizeLimitedException;
import com.kingdee.abi.filesystem.exception.QingFileStorageLimitException;
import com.kingdee.abi.publish.exception.PublishFileLimitException;
import com.kingdee.abi.publish.target.email.exception.EmailWarningRuleUnMatchedException;
import com.kingdee.abi.publish.target.lapp.exception.LappWarningRuleUnMatchedException;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import kd.bos.mservice.abishared.common.schedule.exception.AbstractScheduleExecuteException;
import kd.bos.mservice.abishared.common.schedule.executer.AbstractScheduleExecutor;

/**
 * 调度执行器抽象类
 */
public abstract class AbstractABIScheduleExecutor extends AbstractScheduleExecutor {

	@Override
	public ExecuteStateEnum handleException(Exception e) {
		// EXCEPTION is the fallback result when none of the checks below match.
		ExecuteStateEnum executeStateEnum = ExecuteStateEnum.EXCEPTION;
		Throwable cause = e.getCause();
		// Only the direct cause is tested for the size, space and publish-file limits, while the
		// file-storage limit is looked for one level deeper, as the cause of the cause.
		if(cause != null && (cause instanceof DataSourcePersistenceSizeLimitedException || cause instanceof DataSourcePersistenceNoSpaceException
				|| cause instanceof PublishFileLimitException || cause.getCause() instanceof QingFileStorageLimitException)){
			executeStateEnum = ExecuteStateEnum.NOFILESTORAGE;
		} 
		else if(cause != null && (cause instanceof EmailWarningRuleUnMatchedException || cause instanceof LappWarningRuleUnMatchedException)){
			// The checks run in order, so a storage or size limit takes precedence over an
			// unmatched email or lapp warning rule.
			executeStateEnum = ExecuteStateEnum.WARNINGRULE_UNMATCHED;
		} else if (e instanceof AbstractScheduleExecuteException
				&& ((AbstractScheduleExecuteException) e).getErrorCode() == 4300114) {
			// 部分推送失败的错误码
			executeStateEnum = ExecuteStateEnum.PUSH_PART_ERROR;
		}

		// Unlike the first two checks, the error-code test looks at the outer exception itself
		// rather than its cause, so a schedule exception wrapped inside another one falls through
		// to EXCEPTION.
		return executeStateEnum;
	}
}
