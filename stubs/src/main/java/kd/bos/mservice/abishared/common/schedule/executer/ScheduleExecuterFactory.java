// Stand-in for the shared module's executor registry: a map from job type to executor class.
package kd.bos.mservice.abishared.common.schedule.executer;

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
}
