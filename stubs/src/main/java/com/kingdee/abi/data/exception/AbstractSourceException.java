// Stand-in for the host platform's checked exception of data sources, carrying a sub error code.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractException;

public abstract class AbstractSourceException extends AbstractException {

    private final int subErrorCode;

    protected AbstractSourceException(String message, Throwable cause, int subErrorCode) {
        super(message, cause);
        this.subErrorCode = subErrorCode;
    }
}
