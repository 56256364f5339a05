// Stand-in for the host platform's business source exception: carries a sub error code.
package com.kingdee.abi.data.exception;

public abstract class AbstractBizSourceException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AbstractBizSourceException(int subErrorCode) {
        super((String) null);
        this.errorCode = subErrorCode;
    }

    public AbstractBizSourceException(String message, Throwable cause, int subErrorCode) {
        super(message, cause);
        this.errorCode = subErrorCode;
    }

    public AbstractBizSourceException(String message, int subErrorCode) {
        super(message);
        this.errorCode = subErrorCode;
    }

    public AbstractBizSourceException(Throwable cause, int subErrorCode) {
        super(cause);
        this.errorCode = subErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
