// Stand-in for the host platform's custom strategy: a callback the module hands to the host.
package com.kingdee.abi.common.strategy;

public interface ICustomStrategy {

    String getId();
}
