// Stand-in for the host platform's exception: a DB center macro is not available.
package com.kingdee.abi.data.exception.macro;

import com.kingdee.abi.data.exception.AbstractMacroException;

public class DBCenterMacroUnAvailableException extends AbstractMacroException {

    private static final long serialVersionUID = 1L;

    public DBCenterMacroUnAvailableException(String message) {
        super(message);
    }
}
