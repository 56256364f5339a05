// Stand-in for the host platform's base checked exception.
package com.kingdee.abi.common.exception;

public abstract class AbstractException extends Exception {

    protected AbstractException(String message) {
        super(message);
    }

    protected AbstractException(String message, Throwable cause) {
        super(message, cause);
    }
}
