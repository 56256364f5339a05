// Stand-in for the host's exception for a distributed task that could not be handed over.
package com.kingdee.abi.common.distribute.exception;

public class TaskTransportException extends Exception {

    public TaskTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
