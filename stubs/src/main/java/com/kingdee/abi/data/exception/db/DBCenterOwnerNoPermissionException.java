// Stand-in for the host platform's exception: the source owner has no DB center permission.
package com.kingdee.abi.data.exception.db;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class DBCenterOwnerNoPermissionException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public DBCenterOwnerNoPermissionException(String userName) {
        super("source owner " + userName + " has no DB center permission");
    }
}
