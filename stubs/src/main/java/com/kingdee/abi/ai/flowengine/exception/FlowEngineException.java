// Stand-in for the host workflow engine's exception.
package com.kingdee.abi.ai.flowengine.exception;

public class FlowEngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlowEngineException(String message) {
        super(message);
    }
}
