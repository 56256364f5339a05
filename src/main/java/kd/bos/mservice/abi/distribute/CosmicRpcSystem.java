/*
 * Starts this node's RPC side as the Qing app. The server, its message handler and its codecs come
 * up first. Only if that succeeds is the distributed task processor exposed, node monitoring
 * started, the context codec set and this system made current.
 */
package kd.bos.mservice.abi.distribute;

import com.kingdee.abi.common.distribute.resource.QingServerNodeMonitor;
import com.kingdee.abi.common.distribute.task.DistributeTaskProcessorImpl;
import com.kingdee.abi.common.distribute.task.IDistributeTaskProcessor;
import com.kingdee.abi.common.rpc.codec.QRpcVersionMsgCodec;
import com.kingdee.abi.common.rpc.codec.QRpcVersionMsgCodecV2;
import com.kingdee.abi.common.rpc.codec.RpcMsgCodecFactory;
import com.kingdee.abi.common.rpc.common.QRpcConfiguration;
import com.kingdee.abi.common.rpc.common.QRpcSystem;
import com.kingdee.abi.common.rpc.common.QRpcSystemApp;
import com.kingdee.abi.common.rpc.handler.QRpcMessageHandler;
import com.kingdee.abi.common.rpc.handler.RpcMessageHandlerFactory;
import com.kingdee.abi.common.rpc.model.QRpcInvokerInfo;
import com.kingdee.abi.common.rpc.model.QRpcMessage;
import com.kingdee.abi.common.rpc.server.QRpcServer;
import com.kingdee.abi.util.LogUtil;

public class CosmicRpcSystem extends QRpcSystem {

	@Override
	public QRpcSystemApp getSystemApp() {
		return QRpcSystemApp.Qing;
	}

	@Override
	public void startUp() {
		QRpcServer rpcServer=new QRpcServer();
		
		// Any failure here, including an Error, is logged and ends startup, leaving no invoker, no
		// monitor and no current system.
		try {
			rpcServer.start(QRpcConfiguration.getServerPort());
			RpcMessageHandlerFactory.regHandler(QRpcMessage.class, new QRpcMessageHandler());
			RpcMsgCodecFactory.regCodec((byte) 11, new QRpcVersionMsgCodec());
			RpcMsgCodecFactory.regCodec((byte) 12, new QRpcVersionMsgCodecV2());
			setRpcServer(rpcServer);
		}catch(Throwable throwable){
			LogUtil.error("start rpc sever failed", throwable);
			return;
		}
		
		// Registered under the interface name, the same name CosmicTaskChannel uses to build its
		// remote proxy, so task events published by peers reach this implementation.
		this.registerInvoker(QRpcInvokerInfo.invokerOf(IDistributeTaskProcessor.class.getName(), new DistributeTaskProcessorImpl(), false));
		QingServerNodeMonitor.getInstance().startUp();
		contextCodec= new CosmicQRpcContextCodec();
		this.startTempInvokerCleanTask();
		setCurrent(this);
	}

}
