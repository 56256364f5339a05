// Stand-in for the host workflow engine's system variable keys (variables of node "sys").
package com.kingdee.abi.ai.flowengine.variable;

public enum SystemVariableKey {
    QUERY
}
