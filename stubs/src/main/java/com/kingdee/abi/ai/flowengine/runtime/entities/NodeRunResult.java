// Stand-in for the host workflow engine's node result: status, outputs, process data and error.
package com.kingdee.abi.ai.flowengine.runtime.entities;

import java.util.HashMap;
import java.util.Map;

public class NodeRunResult {

    private final WorkflowNodeExecutionStatus status;
    private final Map<String, Object> outputs;
    private final Throwable error;
    private final String errorMessage;
    private final String errorType;
    private Map<String, Object> processData;

    private NodeRunResult(WorkflowNodeExecutionStatus status, Map<String, Object> outputs, Throwable error,
            String errorMessage, String errorType) {
        this.status = status;
        this.outputs = outputs == null ? new HashMap<>() : outputs;
        this.error = error;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }

    public static NodeRunResult ofOutput(WorkflowNodeExecutionStatus status, Map<String, Object> outputs) {
        return new NodeRunResult(status, outputs, null, null, null);
    }

    public static NodeRunResult error(WorkflowNodeExecutionStatus status, Throwable error, String errorMessage,
            String errorType) {
        return new NodeRunResult(status, null, error, errorMessage, errorType);
    }

    public WorkflowNodeExecutionStatus getStatus() {
        return status;
    }

    public Map<String, Object> getOutputs() {
        return outputs;
    }

    /**
     * The error message, else an "error" output, else the status.
     */
    public String getErrorMessage() {
        if (errorMessage != null) {
            return errorMessage;
        }
        if (outputs.get("error") != null) {
            return String.valueOf(outputs.get("error"));
        }
        return errorType != null ? errorType : (error != null ? String.valueOf(error) : String.valueOf(status));
    }

    public void setProcessData(Map<String, Object> processData) {
        this.processData = processData;
    }
}
