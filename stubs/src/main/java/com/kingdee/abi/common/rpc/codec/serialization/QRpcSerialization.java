// Stand-in for the host RPC system's object serialization.
package com.kingdee.abi.common.rpc.codec.serialization;

import com.kingdee.abi.common.rpc.codec.serialization.inbound.ObjectInput;
import com.kingdee.abi.common.rpc.codec.serialization.outbound.ObjectOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface QRpcSerialization {

    ObjectOutput getSerializeOutput(OutputStream out) throws IOException;

    ObjectInput getDeserializeInput(InputStream in) throws IOException;
}
