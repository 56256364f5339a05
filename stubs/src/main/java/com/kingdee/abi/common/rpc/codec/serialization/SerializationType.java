// Stand-in for the host RPC system's serialization kinds.
package com.kingdee.abi.common.rpc.codec.serialization;

public enum SerializationType {
    KRYO((byte) 1);

    private final byte type;

    SerializationType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
