/*
 * Carries the current RequestContext across RPC calls as Kryo bytes. encodeContext serializes the
 * thread's context on the calling side. decodeContext turns received bytes back into a
 * RequestContext, installs it on the receiving thread and returns an IntegratedUserContext. Both
 * directions look up the Kryo serializer on each call and throw QRpcCodecException when it is
 * missing or any step fails.
 */
package kd.bos.mservice.abi.distribute;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.rpc.codec.IQRpcContextCodec;
import com.kingdee.abi.common.rpc.codec.serialization.QRpcSerialization;
import com.kingdee.abi.common.rpc.codec.serialization.SerializationFactory;
import com.kingdee.abi.common.rpc.codec.serialization.SerializationType;
import com.kingdee.abi.common.rpc.codec.serialization.inbound.ObjectInput;
import com.kingdee.abi.common.rpc.codec.serialization.outbound.ObjectOutput;
import com.kingdee.abi.common.rpc.exception.QRpcCodecException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;

import kd.bos.context.RequestContext;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

public class CosmicQRpcContextCodec  implements IQRpcContextCodec {

	@Override
	public byte[] encodeContext() throws QRpcCodecException {
		// With no context on this thread nothing is serialized, and null is returned.
		RequestContext requestContext=RequestContext.get();
		if(null!=requestContext) {
			QRpcSerialization kryoSerialization = SerializationFactory.createSerialization(SerializationType.KRYO.getType());
			if(null==kryoSerialization){
				throw new QRpcCodecException("no serialization found");
			}
			// A heap buffer with an initial capacity of 10240 bytes; Netty grows it as the object
			// is written.
			ByteBuf bodyBuff = Unpooled.buffer(10240);	
			ByteBufOutputStream outputStream = new ByteBufOutputStream(bodyBuff);
			ObjectOutput objectOutput=null;
			try {
				objectOutput = kryoSerialization.getSerializeOutput(outputStream);
				objectOutput.writeObject(requestContext);
				objectOutput.flush();  
		        // The writer started at index 0 and nothing was read. The readable bytes are
		        // therefore exactly the first readableBytes() entries of the backing array. They
		        // are copied out because the buffer is released in finally.
		        byte[] byteValues = new byte[bodyBuff.readableBytes()];
		        System.arraycopy(bodyBuff.array(), 0, byteValues, 0, byteValues.length);
		        return byteValues;
			}catch(Exception e) {
				throw new QRpcCodecException("encode current context failed",e);
			}finally {
				if(null!=objectOutput) {
					objectOutput.close();
				}
				bodyBuff.release();
			}
		}
		return null;
	}

	@Override
	public UserContext decodeContext(byte[] bytes) throws QRpcCodecException {
		if(null==bytes) {return null;}
		QRpcSerialization kryoSerialization = SerializationFactory.createSerialization(SerializationType.KRYO.getType());
		if(null==kryoSerialization){
			throw new QRpcCodecException("no serialization found");
		}
		// Wraps the caller's array without copying it.
		ByteBuf byteBuf= Unpooled.wrappedBuffer(bytes);
		ObjectInput objectInput = null;
		try {
			ByteBufInputStream inputStream = new ByteBufInputStream(byteBuf);
			objectInput = kryoSerialization.getDeserializeInput(inputStream);  
			RequestContext requestContext=objectInput.readObject(RequestContext.class);
			// As a side effect, the decoded context becomes the current thread's RequestContext;
			// the returned IntegratedUserContext is built without arguments.
			RequestContext.set(requestContext);
			return new IntegratedUserContext();
			
		}catch(Exception e) {
			throw new QRpcCodecException("decode context failed",e);
		}finally {
			if(null!=objectInput) {
				objectInput.close();
			}
			byteBuf.release();
		}
	}

}
