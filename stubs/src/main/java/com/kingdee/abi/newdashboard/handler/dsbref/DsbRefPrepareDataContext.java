// Stand-in for the host platform's answer to a dashboard-reference prepare request.
package com.kingdee.abi.newdashboard.handler.dsbref;

public class DsbRefPrepareDataContext {

    private String tableId;

    private boolean finish;

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    // read by the response writer
    public String getTableId() {
        return tableId;
    }

    public boolean isFinish() {
        return finish;
    }
}
