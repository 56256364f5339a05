// Stand-in for the host workflow engine's end node: collects the variables listed in its "outputs".
package com.kingdee.abi.ai.flowengine.nodes.end;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.flowengine.nodes.NodeType;
import com.kingdee.abi.ai.flowengine.nodes.base.BaseNode;
import com.kingdee.abi.ai.flowengine.runtime.Graph;
import com.kingdee.abi.ai.flowengine.runtime.GraphInitParams;
import com.kingdee.abi.ai.flowengine.runtime.GraphRunContext;
import com.kingdee.abi.ai.flowengine.runtime.entities.GraphRuntimeState;
import com.kingdee.abi.ai.flowengine.runtime.entities.NodeRunResult;
import com.kingdee.abi.ai.flowengine.runtime.entities.WorkflowNodeExecutionStatus;
import com.kingdee.abi.ai.flowengine.variable.segment.Segment;

public class EndNode extends BaseNode<JSONObject> {

    public EndNode(String id, Map<String, Object> config, GraphInitParams graphInitParams, Graph graph,
            GraphRuntimeState graphRuntimeState, String previousNodeId, String threadPoolId) {
        super(NodeType.END, JSONObject.class, id, config, graphInitParams, graph, graphRuntimeState, previousNodeId,
                threadPoolId);
    }

    @Override
    protected NodeRunResult _run(GraphRunContext graphRunContext) {
        Map<String, Object> outputs = new HashMap<>();
        JSONArray declared = nodeData == null ? null : nodeData.getJSONArray("outputs");
        if (declared != null) {
            for (int i = 0; i < declared.size(); i++) {
                JSONObject output = declared.getJSONObject(i);
                List<String> selector = output.getJSONArray("value_selector").toJavaList(String.class);
                Segment segment = graphRuntimeState.getVariablePool().get(selector);
                outputs.put(output.getString("variable"), segment == null ? null : segment.toObject());
            }
        }
        return NodeRunResult.ofOutput(WorkflowNodeExecutionStatus.SUCCEEDED, outputs);
    }
}
