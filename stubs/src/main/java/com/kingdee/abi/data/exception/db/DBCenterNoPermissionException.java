// Stand-in for the host platform's exception: the user has no DB center permission.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class DBCenterNoPermissionException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public DBCenterNoPermissionException(String userName) {
        super("user " + userName + " has no DB center permission");
    }
}
