// Stand-in for the host platform's DB connect exception base.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractBizSourceException;

public abstract class AbstractDBConnectException extends AbstractBizSourceException {

    private static final long serialVersionUID = 1L;

    public AbstractDBConnectException(String message, int subErrorCode) {
        super(message, subErrorCode);
    }
}
