// Stand-in for the host platform's runtime filter node.
package com.kingdee.abi.data.model.runtime;

public interface IRuntimeFilter {

    boolean isUnPushdownableFilter();
}
