// Stand-in for the host platform's operation-log strategy.
package com.kingdee.abi.common.strategy.oplog;

import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.oplog.model.OpLogBO;

public interface IOpLogStrategy extends ICustomStrategy {

    void addLog(OpLogBO opLogBO);

    void addLog(OpLogBO opLogBO, String appId);
}
