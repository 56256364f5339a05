// Stand-in for the shared module's job parameter factory: a map from job type to parameter creator.
package kd.bos.mservice.abishared.common.schedule;

import com.kingdee.abi.schedule.model.AbstractJobParam;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JobParamFactory {

    public interface IJobParamCreator {

        AbstractJobParam createJobParam(Map<String, Object> params);
    }

    private static final Map<String, IJobParamCreator> CREATORS = new ConcurrentHashMap<String, IJobParamCreator>();

    private JobParamFactory() {
    }

    public static void register(String jobType, IJobParamCreator creator) {
        CREATORS.put(jobType, creator);
    }

    /** The job parameters made by the creator registered for the job type, or null when none is registered. */
    public static AbstractJobParam createJobParam(String jobType, Map<String, Object> params) {
        IJobParamCreator creator = jobType == null ? null : CREATORS.get(jobType);
        return creator == null ? null : creator.createJobParam(params);
    }
}
