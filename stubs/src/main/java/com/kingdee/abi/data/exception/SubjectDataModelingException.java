// Stand-in for the host platform's subject data modeling exception.
package com.kingdee.abi.data.exception;

import com.kingdee.abi.common.exception.AbstractIntegratedException;

public class SubjectDataModelingException extends AbstractIntegratedException {

    private static final long serialVersionUID = 1L;

    public SubjectDataModelingException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
