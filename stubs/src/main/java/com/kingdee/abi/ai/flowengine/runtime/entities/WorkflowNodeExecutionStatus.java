// Stand-in for the host workflow engine's node run states.
package com.kingdee.abi.ai.flowengine.runtime.entities;

public enum WorkflowNodeExecutionStatus {
    SUCCEEDED,
    FAILED,
    EXCEPTION
}
