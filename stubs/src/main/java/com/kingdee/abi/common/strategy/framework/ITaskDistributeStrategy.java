// Stand-in for the host platform's distributed-task strategy.
package com.kingdee.abi.common.strategy.framework;

import com.kingdee.abi.common.distribute.resource.IServerNodeChangedListener;
import com.kingdee.abi.common.distribute.resource.QingServerNodeObserver;
import com.kingdee.abi.common.distribute.zk.ZKProvider;
import com.kingdee.abi.common.strategy.ICustomStrategy;

public interface ITaskDistributeStrategy extends ICustomStrategy {

    ZKProvider getZkProvider();

    QingServerNodeObserver createServerNodeObserver();

    IServerNodeChangedListener getServerNodeListener();
}
