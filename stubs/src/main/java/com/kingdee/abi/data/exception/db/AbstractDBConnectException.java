// Stand-in for the host platform's exception for a failed database connection.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public abstract class AbstractDBConnectException extends AbstractSourceException {

    public AbstractDBConnectException(String message, int subErrorCode) {
        super(message, null, subErrorCode);
    }
}
