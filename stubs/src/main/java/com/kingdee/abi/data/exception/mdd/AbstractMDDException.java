// Stand-in for the host platform's checked exception of multidimensional (MDD) services.
package com.kingdee.abi.data.exception.mdd;

import com.kingdee.abi.data.exception.AbstractSourceException;

public abstract class AbstractMDDException extends AbstractSourceException {

    protected AbstractMDDException(String message, Throwable cause) {
        super(message, cause, 0);
    }
}
