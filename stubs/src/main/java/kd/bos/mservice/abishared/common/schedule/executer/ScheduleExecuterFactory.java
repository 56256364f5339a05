// Stand-in for the shared module's executor registry: a map from job type to executor class.
package kd.bos.mservice.abishared.common.schedule.executer;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScheduleExecuterFactory {

    private static final Map<String, Class<? extends AbstractScheduleExecutor>> EXECUTORS =
            new ConcurrentHashMap<String, Class<? extends AbstractScheduleExecutor>>();

    private ScheduleExecuterFactory() {
    }

    public static void register(String jobType, Class<? extends AbstractScheduleExecutor> executorClass) {
        EXECUTORS.put(jobType, executorClass);
    }

    /** A new executor of the class registered for the job type, given context, transaction and executor; null when none is registered. */
    public static AbstractScheduleExecutor create(String jobType, UserContext userContext, ITransactionManagement tx,
            IDBExecutor dbExecutor) {
        Class<? extends AbstractScheduleExecutor> executorClass = jobType == null ? null : EXECUTORS.get(jobType);
        if (executorClass == null) {
            return null;
        }
        try {
            AbstractScheduleExecutor executor = executorClass.getDeclaredConstructor().newInstance();
            executor.userContext = userContext;
            executor.tx = tx;
            executor.dbExecutor = dbExecutor;
            return executor;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create schedule executor " + executorClass.getName(), e);
        }
    }
}
