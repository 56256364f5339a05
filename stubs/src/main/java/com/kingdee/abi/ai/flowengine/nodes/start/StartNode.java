// Stand-in for the host workflow engine's start node: its outputs are the run's inputs.
package com.kingdee.abi.ai.flowengine.nodes.start;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.flowengine.nodes.NodeType;
import com.kingdee.abi.ai.flowengine.nodes.base.BaseNode;
import com.kingdee.abi.ai.flowengine.runtime.Graph;
import com.kingdee.abi.ai.flowengine.runtime.GraphInitParams;
import com.kingdee.abi.ai.flowengine.runtime.GraphRunContext;
import com.kingdee.abi.ai.flowengine.runtime.entities.GraphRuntimeState;
import com.kingdee.abi.ai.flowengine.runtime.entities.NodeRunResult;
import com.kingdee.abi.ai.flowengine.runtime.entities.WorkflowNodeExecutionStatus;

public class StartNode extends BaseNode<JSONObject> {

    public StartNode(String id, Map<String, Object> config, GraphInitParams graphInitParams, Graph graph,
            GraphRuntimeState graphRuntimeState, String previousNodeId, String threadPoolId) {
        super(NodeType.START, JSONObject.class, id, config, graphInitParams, graph, graphRuntimeState, previousNodeId,
                threadPoolId);
    }

    @Override
    protected NodeRunResult _run(GraphRunContext graphRunContext) {
        Map<String, Object> outputs = new HashMap<>(graphRunContext.getRunContext().getRequestContext().getInputs());
        return NodeRunResult.ofOutput(WorkflowNodeExecutionStatus.SUCCEEDED, outputs);
    }
}
