// Stand-in for the host platform's exception for a request over the environment's ceiling.
package com.kingdee.abi.core.exception;

import com.kingdee.abi.common.exception.AbstractException;

public class EnvCeilingException extends AbstractException {

    public EnvCeilingException(String message) {
        super(message);
    }
}
