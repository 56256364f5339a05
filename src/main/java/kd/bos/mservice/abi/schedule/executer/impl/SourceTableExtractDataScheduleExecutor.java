/*
 * Schedule executor that extracts data for a source table, plus the creator that builds its job
 * parameters from a request map. regist binds both under one job-type key so the two factories can
 * find them. At run time, execute takes the table id from the schedule's source id and the subject
 * id from its runtime map, and hands both to SourceTableDomain. The license check for this job
 * type is done per theme, keyed by the source id.
 */
package kd.bos.mservice.abi.schedule.executer.impl;

import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;
import com.kingdee.abi.table.domain.SourceTableDomain;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.schedule.AbstractABIScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.JobParamFactory;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;
import kd.bos.mservice.abishared.common.schedule.model.SourceTableExtractDataJobParam;

/**
 * 同步数据任务执行器，用于同步数据
 */
public class SourceTableExtractDataScheduleExecutor extends AbstractABIScheduleExecutor {
	/**
	 * Must be called before jobs of this type can be created or executed; the key string has to
	 * match in both registrations.
	 */
	public static void regist() {
		ScheduleExecuterFactory.register("abiSourceTableExtractData",
				SourceTableExtractDataScheduleExecutor.class);
		JobParamFactory.register("abiSourceTableExtractData",
				new SourceTableExtractDataJobParamCreator());
	}

	@Override
	public ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> map)
			throws AbstractException, SQLException {
		String tableId = schedulePO.getSourceID();
		String subjectId = (String) map.get("subjectId");
		// dbExecutor, tx and userContext are inherited from the base executor, so the domain works
		// in the same transaction as the schedule run.
		SourceTableDomain domain = new SourceTableDomain(dbExecutor, tx, userContext);
		try {
			domain.extractData(subjectId, tableId);
		} catch (Exception e) {
			// Any failure is rethrown wrapped in a RuntimeException, which keeps the original as
			// the cause, the level that handleException in the base class inspects.
			throw new RuntimeException(e);
		}
		// SUCCESS is returned only when extraction completed without throwing.
		return ExecuteStateEnum.SUCCESS;
	}

	@Override
	public LicenseCheckResult checkLicense(String sourceId, long currUserId) {
		// The license is checked per theme using the source id, and currUserId plays no part in
		// the result.
		ILicenceChecker checker = LicenseCheckerUtil.getLicenseChecker();
		return checker.checkLicenseForTheme(sourceId);
	}

	/**
	 * Builds the job parameters for the abiSourceTableExtractData type from a flat request map.
	 */
	static class SourceTableExtractDataJobParamCreator implements JobParamFactory.IJobParamCreator {
		@Override
		public AbstractJobParam createJobParam(Map<String, Object> params) {
			SourceTableExtractDataJobParam jobParam = new SourceTableExtractDataJobParam();
			// Map keys differ from the setter names: name becomes the source name, tableId the
			// source id and JobType the method name.
			jobParam.setPkId(params.get("pkId").toString());
			jobParam.setSourceName(params.get("name").toString());
			jobParam.setSourceId(params.get("tableId").toString());
			jobParam.setMethodName(params.get("JobType").toString());
			jobParam.setSubjectId(params.get("subjectId").toString());
			// subjectId is stored both on the job param and in the schedule params, next to the
			// creator and space ids; execute reads it from its runtime map under the same key.
			Map<String, Object> scheduleParams = jobParam.getScheduleParams();
			scheduleParams.put("creatorId", params.get("userId"));
			scheduleParams.put("spaceId", params.get("spaceId"));
			scheduleParams.put("subjectId", params.get("subjectId"));
			return jobParam;
		}
	}
}
