// Stand-in for the host platform's strategy contract: a strategy is registered under its id.
package com.kingdee.abi.common.strategy;

public interface ICustomStrategy {

    String getId();
}
