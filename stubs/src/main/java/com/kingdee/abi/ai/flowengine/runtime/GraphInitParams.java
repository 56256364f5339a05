// Stand-in for the host workflow engine's graph parameters: which flow the graph belongs to.
package com.kingdee.abi.ai.flowengine.runtime;

public class GraphInitParams {

    private final String flowId;

    public GraphInitParams(String flowId) {
        this.flowId = flowId;
    }
}
