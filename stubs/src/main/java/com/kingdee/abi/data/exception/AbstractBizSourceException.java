// Stand-in for the host platform's exception of business data sources.
package com.kingdee.abi.data.exception;

public abstract class AbstractBizSourceException extends AbstractSourceException {

    public AbstractBizSourceException(int subErrorCode) {
        super(null, null, subErrorCode);
    }

    public AbstractBizSourceException(String message, Throwable cause, int subErrorCode) {
        super(message, cause, subErrorCode);
    }

    public AbstractBizSourceException(String message, int subErrorCode) {
        super(message, null, subErrorCode);
    }

    public AbstractBizSourceException(Throwable cause, int subErrorCode) {
        super(cause == null ? null : cause.toString(), cause, subErrorCode);
    }
}
