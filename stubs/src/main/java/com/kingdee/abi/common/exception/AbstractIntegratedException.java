// Stand-in for the host platform's checked integration exception.
package com.kingdee.abi.common.exception;

public abstract class AbstractIntegratedException extends Exception {

    protected AbstractIntegratedException(String message) {
        super(message);
    }

    protected AbstractIntegratedException(String message, Throwable cause) {
        super(message, cause);
    }
}
