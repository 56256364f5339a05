// Stand-in for the host platform's custom strategy interface: a strategy is found by its id.
package com.kingdee.abi.common.strategy;

public interface ICustomStrategy {

    String getId();
}
