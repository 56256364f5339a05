// Stand-in for the host platform's integration exception raised while calling the platform.
package com.kingdee.abi.common.exception;

public class IntegratedRuntimeException extends AbstractIntegratedException {

    private static final long serialVersionUID = 1L;

    public IntegratedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
