// Stand-in for the host workflow engine's run state: the variable pool and which nodes have streamed text.
package com.kingdee.abi.ai.flowengine.runtime.entities;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.kingdee.abi.ai.flowengine.variable.VariablePool;

public class GraphRuntimeState {

    private final VariablePool variablePool;
    private final Set<String> streamedNodeIds = ConcurrentHashMap.newKeySet();

    public GraphRuntimeState(VariablePool variablePool) {
        this.variablePool = variablePool;
    }

    public VariablePool getVariablePool() {
        return variablePool;
    }

    public void markStreamed(String nodeId) {
        streamedNodeIds.add(nodeId);
    }

    public boolean hasStreamed(String nodeId) {
        return nodeId != null && streamedNodeIds.contains(nodeId);
    }
}
