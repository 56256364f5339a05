/*
 * Supplies the node-distribution pieces: a ZK provider, the node observer and the node-change
 * listener, each as a new instance on every call. Its id is the name of the strategy interface.
 */
package kd.bos.mservice.abi.distribute;

import com.kingdee.abi.common.distribute.resource.IServerNodeChangedListener;
import com.kingdee.abi.common.distribute.resource.QingServerNodeObserver;
import com.kingdee.abi.common.distribute.zk.ZKProvider;
import com.kingdee.abi.common.strategy.framework.ITaskDistributeStrategy;

import kd.bos.mservice.abishared.common.lock.ErpCloudZKProvider;

public class CosmicTaskDistributeStrategyImpl implements ITaskDistributeStrategy {

	@Override
	public ZKProvider getZkProvider() {
		return new ErpCloudZKProvider(null);
	}

	@Override
	public QingServerNodeObserver createServerNodeObserver() {
		return new CosmicQingServiceNodeObserver();
	}

	@Override
	public IServerNodeChangedListener getServerNodeListener() {
		return new CosmicServerNodeChangedListener();
	}

	@Override
	public String getId() {
		return ITaskDistributeStrategy.class.getName();
	}

}
