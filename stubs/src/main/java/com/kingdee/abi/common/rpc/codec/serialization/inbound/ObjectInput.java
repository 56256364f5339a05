// Stand-in for the host RPC system's object reader.
package com.kingdee.abi.common.rpc.codec.serialization.inbound;

import java.io.IOException;

public interface ObjectInput {

    <T> T readObject(Class<T> type) throws IOException, ClassNotFoundException;

    void close();
}
