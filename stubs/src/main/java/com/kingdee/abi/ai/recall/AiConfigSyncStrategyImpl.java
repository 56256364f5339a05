// Stand-in for the host platform's AI configuration sync strategy.
package com.kingdee.abi.ai.recall;

import com.kingdee.abi.common.strategy.ICustomStrategy;

public class AiConfigSyncStrategyImpl implements ICustomStrategy {

    @Override
    public String getId() {
        return getClass().getName();
    }
}
