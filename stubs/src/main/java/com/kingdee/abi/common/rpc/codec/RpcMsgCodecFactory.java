// Stand-in for the host RPC system's codec registry: a map from protocol version to codec.
package com.kingdee.abi.common.rpc.codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RpcMsgCodecFactory {

    private static final Map<Byte, QRpcVersionMsgCodec> CODECS = new ConcurrentHashMap<Byte, QRpcVersionMsgCodec>();

    private RpcMsgCodecFactory() {
    }

    public static void regCodec(byte version, QRpcVersionMsgCodec codec) {
        CODECS.put(version, codec);
    }
}
