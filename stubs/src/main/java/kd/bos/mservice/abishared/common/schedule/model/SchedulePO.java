// Stand-in for the shared module's schedule record.
package kd.bos.mservice.abishared.common.schedule.model;

public class SchedulePO {

    private final String sourceID;

    public SchedulePO(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getSourceID() {
        return sourceID;
    }
}
