// Stand-in for the host platform's job parameters.
package com.kingdee.abi.schedule.model;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJobParam {

    private String pkId;

    private String sourceName;

    private String sourceId;

    private String methodName;

    private final Map<String, Object> scheduleParams = new HashMap<String, Object>();

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Map<String, Object> getScheduleParams() {
        return scheduleParams;
    }
}
