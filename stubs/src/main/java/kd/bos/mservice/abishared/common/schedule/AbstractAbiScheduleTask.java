// Stand-in for the shared module's scheduled task base: a run calls the executor registered for the job's method name.
package kd.bos.mservice.abishared.common.schedule;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.schedule.model.AbstractJobParam;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.common.schedule.executer.AbstractScheduleExecutor;
import kd.bos.mservice.abishared.common.schedule.executer.ScheduleExecuterFactory;
import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

public abstract class AbstractAbiScheduleTask {

    public abstract void setTaskId(String taskId);

    public abstract void stop() throws KDException;

    /**
     * params name the job: "methodName" (the key its executor was registered under) and "sourceId".
     * Where a job parameter creator is registered for the method, the job's parameters are made from
     * params and give the source id and the parameters the executor gets. The job runs for the
     * request's user; the executor's licence check comes first, and a refused job does not run. Each
     * run that starts is recorded in T_ABI_SCHEDULE_DETAIL with the state it ended in.
     */
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        String methodName = (String) params.get("methodName");
        String sourceId = (String) params.get("sourceId");
        AbstractJobParam jobParam = JobParamFactory.createJobParam(methodName, params);
        if (jobParam != null) {
            sourceId = jobParam.getSourceId();
            params = jobParam.getScheduleParams();
        }
        UserContext userContext = new UserContext();
        userContext.setUserId(requestContext.getCurrUserId());
        UserContext previous = UserContext.getCurrent();
        userContext.restore();
        try {
            run(methodName, sourceId, params, userContext, Long.parseLong(requestContext.getCurrUserId()));
        } finally {
            UserContext.setCurrent(previous);
        }
    }

    private void run(String methodName, String sourceId, Map<String, Object> params, UserContext userContext,
            long userId) {
        AbstractScheduleExecutor executor = ScheduleExecuterFactory.create(methodName, userContext,
                TransactionManagementImpl.getInstance(), DBExecutorImpl.getInstance());
        if (executor == null) {
            throw new KDBizException("no schedule executor registered for " + methodName);
        }
        LicenseCheckResult licence = executor.checkLicense(sourceId, userId);
        if (licence == null || !licence.isLicensed()) {
            throw new KDBizException("schedule " + methodName + " of " + sourceId + " not licensed"
                    + (licence == null ? "" : ": " + licence.getMessage()));
        }
        Timestamp start = new Timestamp(System.currentTimeMillis());
        ExecuteStateEnum state;
        try {
            state = executor.execute(new SchedulePO(sourceId), params);
        } catch (Exception e) {
            state = executor.handleException(e);
        }
        try {
            DBExecutorImpl.getInstance().execute(
                    "INSERT INTO T_ABI_SCHEDULE_DETAIL (FID, FSCHEDULEID, FSTATUS, FSTARTTIME, FENDTIME) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {UUID.randomUUID().toString(), sourceId, state.name(), start,
                        new Timestamp(System.currentTimeMillis())});
        } catch (java.sql.SQLException e) {
            throw new KDBizException("cannot record schedule run of " + sourceId + ": " + e.getMessage());
        }
    }
}
