// Stand-in for the host platform's SQL execution exception.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class DBExcuseException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public DBExcuseException(String message, int vendorCode, String sqlState) {
        super(message + " (code " + vendorCode + ", state " + sqlState + ")");
    }
}
