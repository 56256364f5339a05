// Stand-in for the host workflow engine's node base: binds a node's YAML config to its data class and runs it.
package com.kingdee.abi.ai.flowengine.nodes.base;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.ai.flowengine.event.MessageEvent;
import com.kingdee.abi.ai.flowengine.nodes.NodeType;
import com.kingdee.abi.ai.flowengine.nodes.answer.GenerateRouteChunk;
import com.kingdee.abi.ai.flowengine.runtime.Graph;
import com.kingdee.abi.ai.flowengine.runtime.GraphInitParams;
import com.kingdee.abi.ai.flowengine.runtime.GraphRunContext;
import com.kingdee.abi.ai.flowengine.runtime.entities.GraphRuntimeState;
import com.kingdee.abi.ai.flowengine.runtime.entities.NodeRunResult;
import com.kingdee.abi.ai.flowengine.runtime.entities.WorkflowNodeExecutionStatus;
import com.kingdee.abi.ai.flowengine.variable.segment.Segment;

public abstract class BaseNode<T> {

    protected final NodeType nodeType;
    /** Id of this run of the node. */
    protected final String id;
    /** Id of the node in the graph. */
    protected final String nodeId;
    protected final T nodeData;
    protected final GraphInitParams graphInitParams;
    protected final Graph graph;
    protected final GraphRuntimeState graphRuntimeState;
    protected final String previousNodeId;
    protected final String threadPoolId;

    public BaseNode(NodeType nodeType, Class<T> nodeDataClass, String id, Map<String, Object> config,
            GraphInitParams graphInitParams, Graph graph, GraphRuntimeState graphRuntimeState, String previousNodeId,
            String threadPoolId) {
        this.nodeType = nodeType;
        this.id = id;
        this.nodeId = String.valueOf(config.get("id"));
        this.nodeData = JSON.parseObject(JSON.toJSONString(config.get("data")), nodeDataClass);
        this.graphInitParams = graphInitParams;
        this.graph = graph;
        this.graphRuntimeState = graphRuntimeState;
        this.previousNodeId = previousNodeId;
        this.threadPoolId = threadPoolId;
    }

    /**
     * Runs the node; an exception becomes a FAILED result.
     */
    public NodeRunResult run(GraphRunContext graphRunContext) {
        try {
            NodeRunResult result = _run(graphRunContext);
            if (result == null) {
                return NodeRunResult.error(WorkflowNodeExecutionStatus.FAILED, null,
                        "node " + nodeId + " returned no result", "NodeError");
            }
            return result;
        } catch (Exception e) {
            return NodeRunResult.error(WorkflowNodeExecutionStatus.FAILED, e, e.getMessage(), e.getClass().getSimpleName());
        }
    }

    protected abstract NodeRunResult _run(GraphRunContext graphRunContext);

    /**
     * Renders the chunks: literal text as it is, a variable as its text in the pool (empty when absent).
     */
    protected String generateAnswer(List<GenerateRouteChunk> chunks) {
        StringBuilder answer = new StringBuilder();
        for (GenerateRouteChunk chunk : chunks) {
            if (chunk.getType() == GenerateRouteChunk.ChunkType.TEXT) {
                answer.append(chunk.getText());
            } else {
                Segment segment = graphRuntimeState.getVariablePool().get(chunk.getValueSelector());
                if (segment != null) {
                    answer.append(segment.getText());
                }
            }
        }
        return answer.toString();
    }

    /**
     * Streams the text to the run's message handler.
     */
    protected void emitMessage(GraphRunContext graphRunContext, String text) {
        graphRuntimeState.markStreamed(nodeId);
        graphRunContext.emit(new MessageEvent(nodeId, text), text);
    }
}
