// Stand-in for the host platform's servlet response output strategy.
package kd.bos.mservice.abishared.integration;

import com.kingdee.abi.common.strategy.ICustomStrategy;

public class COSMICResponseImpl implements ICustomStrategy {

    @Override
    public String getId() {
        return getClass().getName();
    }
}
