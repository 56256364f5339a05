// Stand-in for the host RPC system's serializations; every kind is served by Java object serialization here.
package com.kingdee.abi.common.rpc.codec.serialization;

import com.kingdee.abi.common.rpc.codec.serialization.inbound.ObjectInput;
import com.kingdee.abi.common.rpc.codec.serialization.outbound.ObjectOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class SerializationFactory {

    private SerializationFactory() {
    }

    /** Null for a type no serialization is known for. */
    public static QRpcSerialization createSerialization(byte type) {
        for (SerializationType known : SerializationType.values()) {
            if (known.getType() == type) {
                return new JavaSerialization();
            }
        }
        return null;
    }

    private static final class JavaSerialization implements QRpcSerialization {

        @Override
        public ObjectOutput getSerializeOutput(OutputStream out) throws IOException {
            final ObjectOutputStream oos = new ObjectOutputStream(out);
            return new ObjectOutput() {
                @Override
                public void writeObject(Object value) throws IOException {
                    oos.writeObject(value);
                }

                @Override
                public void flush() throws IOException {
                    oos.flush();
                }

                @Override
                public void close() {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        // closing an in-memory stream
                    }
                }
            };
        }

        @Override
        public ObjectInput getDeserializeInput(InputStream in) throws IOException {
            final ObjectInputStream ois = new ObjectInputStream(in);
            return new ObjectInput() {
                @Override
                public <T> T readObject(Class<T> type) throws IOException, ClassNotFoundException {
                    return type.cast(ois.readObject());
                }

                @Override
                public void close() {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        // closing an in-memory stream
                    }
                }
            };
        }
    }
}
