// Stand-in for the shared module's parameters of a source-table extraction job.
package kd.bos.mservice.abishared.common.schedule.model;

import com.kingdee.abi.schedule.model.AbstractJobParam;

public class SourceTableExtractDataJobParam extends AbstractJobParam {

    private String subjectId;

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
