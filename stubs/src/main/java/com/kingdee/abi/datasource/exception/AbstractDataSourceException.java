// Stand-in for the host platform's checked data-source exception.
package com.kingdee.abi.datasource.exception;

public abstract class AbstractDataSourceException extends Exception {

    protected AbstractDataSourceException(String message) {
        super(message);
    }

    protected AbstractDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
