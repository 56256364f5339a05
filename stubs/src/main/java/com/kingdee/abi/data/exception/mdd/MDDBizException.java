// Stand-in for the host platform's exception for a business error reported by an MDD service.
package com.kingdee.abi.data.exception.mdd;

public class MDDBizException extends AbstractMDDException {

    public MDDBizException(String message) {
        super(message, null);
    }

    public MDDBizException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
