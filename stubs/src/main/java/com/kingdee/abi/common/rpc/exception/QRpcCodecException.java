// Stand-in for the host RPC system's codec exception.
package com.kingdee.abi.common.rpc.exception;

public class QRpcCodecException extends Exception {

    public QRpcCodecException(String message) {
        super(message);
    }

    public QRpcCodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
