// Stand-in for the shared module's schedule executor base: the engine sets context, executor and transaction.
package kd.bos.mservice.abishared.common.schedule.executer;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractException;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;
import com.kingdee.abi.schedule.model.ExecuteStateEnum;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abishared.common.schedule.model.SchedulePO;

public abstract class AbstractScheduleExecutor {

    protected IDBExecutor dbExecutor;

    protected ITransactionManagement tx;

    protected UserContext userContext;

    public abstract ExecuteStateEnum execute(SchedulePO schedulePO, Map<String, Object> params)
            throws AbstractException, SQLException;

    public abstract LicenseCheckResult checkLicense(String sourceId, long currUserId);

    public abstract ExecuteStateEnum handleException(Exception e);
}
