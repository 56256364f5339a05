// Stand-in for the host platform's exception: the connection of a SQL macro does not exist.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractMacroException;

public class DBSQLMacroConnNoExistException extends AbstractMacroException {

    private static final long serialVersionUID = 1L;

    public DBSQLMacroConnNoExistException(String message) {
        super(message);
    }
}
