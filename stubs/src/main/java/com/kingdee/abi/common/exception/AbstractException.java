// Stand-in for the host platform's checked exception base.
package com.kingdee.abi.common.exception;

public abstract class AbstractException extends Exception {

    private static final long serialVersionUID = 1L;

    public AbstractException(String message) {
        super(message);
    }
}
