// Stand-in for the host platform's exception: no permission on an entity.
package com.kingdee.abi.data.exception.entity;

import com.kingdee.abi.data.exception.AbstractSourceException;

public class NoEntityPermissionException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public NoEntityPermissionException(String message) {
        super(message);
    }
}
