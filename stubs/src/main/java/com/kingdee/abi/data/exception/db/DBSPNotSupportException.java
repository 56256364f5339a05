// Stand-in for the host platform's exception: stored procedures are not supported here.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class DBSPNotSupportException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public DBSPNotSupportException() {
        super("stored procedure is not supported");
    }
}
