// Stand-in for the host platform's DB connection exception.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.datasource.exception.AbstractDataSourceException;

public abstract class AbstractDBConnectException extends AbstractDataSourceException {

    protected AbstractDBConnectException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
    }
}
