// Stand-in for the host platform's base checked exception.
package com.kingdee.abi.common.exception;

public abstract class AbstractException extends Exception {

    protected AbstractException() {
    }

    protected AbstractException(String message, Throwable cause) {
        super(message, cause);
    }
}
