// Stand-in for the host RPC system's object writer.
package com.kingdee.abi.common.rpc.codec.serialization.outbound;

import java.io.IOException;

public interface ObjectOutput {

    void writeObject(Object value) throws IOException;

    void flush() throws IOException;

    void close();
}
