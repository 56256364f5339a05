// Stand-in for the host's distributed task response.
package com.kingdee.abi.common.distribute.task;

public class TaskResponse {

    private final int stateCode;

    public TaskResponse(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
