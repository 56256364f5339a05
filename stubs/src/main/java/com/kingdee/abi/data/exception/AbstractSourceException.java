// Stand-in for the host platform's data source exception base.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public abstract class AbstractSourceException extends AbstractIntegratedException {

    private static final long serialVersionUID = 1L;

    public AbstractSourceException(String message) {
        super(message);
    }

    public AbstractSourceException(String message, Throwable cause) {
        super(message, cause);
    }

    public AbstractSourceException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
