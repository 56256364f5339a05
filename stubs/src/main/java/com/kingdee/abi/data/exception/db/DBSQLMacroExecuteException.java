// Stand-in for the host platform's exception: a SQL macro failed to execute.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractMacroException;

public class DBSQLMacroExecuteException extends AbstractMacroException {

    private static final long serialVersionUID = 1L;

    public DBSQLMacroExecuteException(String message) {
        super(message);
    }
}
