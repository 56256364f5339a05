// Stand-in for the host workflow engine's answer node: renders its "answer" template and streams what an LLM node has not already streamed.
package com.kingdee.abi.ai.flowengine.nodes.answer;

import java.util.HashMap;
import java.util.List;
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

public class AnswerNode extends BaseNode<JSONObject> {

    public AnswerNode(String id, Map<String, Object> config, GraphInitParams graphInitParams, Graph graph,
            GraphRuntimeState graphRuntimeState, String previousNodeId, String threadPoolId) {
        super(NodeType.ANSWER, JSONObject.class, id, config, graphInitParams, graph, graphRuntimeState, previousNodeId,
                threadPoolId);
    }

    @Override
    protected NodeRunResult _run(GraphRunContext graphRunContext) {
        List<GenerateRouteChunk> chunks = graph.getLlmAnswerGenerateRouteHelp().getAnswerChunks(nodeId);
        int streamedUpTo = graph.getLlmAnswerGenerateRouteHelp().getStreamedChunkIndex(nodeId);
        String streamingNodeId = graph.getLlmAnswerGenerateRouteHelp().getStreamingLlmNodeId(nodeId);
        // The chunks up to the LLM's text were streamed by the LLM node itself, if it streamed at all.
        List<GenerateRouteChunk> rest = chunks;
        if (streamedUpTo >= 0 && graphRuntimeState.hasStreamed(streamingNodeId)) {
            rest = chunks.subList(streamedUpTo + 1, chunks.size());
        }
        String restText = generateAnswer(rest);
        if (!restText.isEmpty()) {
            emitMessage(graphRunContext, restText);
        }
        Map<String, Object> outputs = new HashMap<>();
        outputs.put("answer", generateAnswer(chunks));
        return NodeRunResult.ofOutput(WorkflowNodeExecutionStatus.SUCCEEDED, outputs);
    }
}
