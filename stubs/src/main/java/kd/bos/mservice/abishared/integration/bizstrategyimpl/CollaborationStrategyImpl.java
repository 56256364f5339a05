// Stand-in for the host platform's collaboration strategy.
package kd.bos.mservice.abishared.integration.bizstrategyimpl;

import com.kingdee.abi.common.strategy.ICustomStrategy;

public class CollaborationStrategyImpl implements ICustomStrategy {

    @Override
    public String getId() {
        return getClass().getName();
    }
}
