// Stand-in for the host platform's checked exception of data sources, carrying a sub error code.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public abstract class AbstractSourceException extends AbstractIntegratedException {

    private final int subErrorCode;

    protected AbstractSourceException(String message, Throwable cause, int subErrorCode) {
        super(message, cause);
        this.subErrorCode = subErrorCode;
    }

    protected AbstractSourceException(String message) {
        this(message, null, 0);
    }

    public int getErrorCode() {
        return subErrorCode;
    }
}
