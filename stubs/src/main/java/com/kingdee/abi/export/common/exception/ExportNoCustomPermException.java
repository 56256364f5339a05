// Stand-in for the host platform's exception for an export refused by a custom permission rule.
package com.kingdee.abi.export.common.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class ExportNoCustomPermException extends AbstractException {

    public ExportNoCustomPermException(String message) {
        super(message);
    }
}
