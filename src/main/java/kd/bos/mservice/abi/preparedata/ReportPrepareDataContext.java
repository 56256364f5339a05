/*
 * Result object that reportPrepareData serializes: success tells whether the table's data fetch
 * has finished, and tableId carries the trimmed id, which is set only when a non-blank id was
 * given.
 */
package kd.bos.mservice.abi.preparedata;

public class ReportPrepareDataContext {

    private boolean success;

    /**
     * The Table ID
     */
    private String tableId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }
}
