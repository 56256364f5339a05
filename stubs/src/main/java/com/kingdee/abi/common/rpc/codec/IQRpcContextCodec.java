// Stand-in for the host RPC system's codec of the caller's context.
package com.kingdee.abi.common.rpc.codec;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.rpc.exception.QRpcCodecException;

public interface IQRpcContextCodec {

    byte[] encodeContext() throws QRpcCodecException;

    UserContext decodeContext(byte[] bytes) throws QRpcCodecException;
}
