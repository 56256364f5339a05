// Stand-in for the host workflow engine: parses the workflow YAML and runs its nodes in graph order, streaming their messages.
package com.kingdee.abi.ai.flowengine.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import com.kingdee.abi.ai.flowengine.exception.FlowEngineException;
import com.kingdee.abi.ai.flowengine.nodes.NodeType;
import com.kingdee.abi.ai.flowengine.nodes.NodeTypeClassesMapping;
import com.kingdee.abi.ai.flowengine.nodes.base.BaseNode;
import com.kingdee.abi.ai.flowengine.runtime.Graph;
import com.kingdee.abi.ai.flowengine.runtime.GraphInitParams;
import com.kingdee.abi.ai.flowengine.runtime.GraphRunContext;
import com.kingdee.abi.ai.flowengine.runtime.RunContext;
import com.kingdee.abi.ai.flowengine.runtime.YamlParser;
import com.kingdee.abi.ai.flowengine.runtime.entities.GraphRuntimeState;
import com.kingdee.abi.ai.flowengine.runtime.entities.NodeRunResult;
import com.kingdee.abi.ai.flowengine.runtime.entities.WorkflowNodeExecutionStatus;
import com.kingdee.abi.ai.flowengine.variable.VariablePool;
import com.kingdee.abi.util.LogUtil;

public class FlowEngine {

    /**
     * Runs the flow on the executor. The handler gets each message, then the result; a failure is
     * a result with success false.
     */
    public CompletableFuture<Response> execute(RequestContext requestContext, StreamMessageHandler handler,
            ExecutorService executor) {
        return CompletableFuture.supplyAsync(() -> {
            GraphRunContext graphRunContext = new GraphRunContext(new RunContext(requestContext), handler);
            Response response;
            try {
                response = run(requestContext, graphRunContext);
            } catch (Exception e) {
                LogUtil.error("flow " + requestContext.getFlowId() + " failed", e);
                response = new Response(false, e.getMessage(), graphRunContext.getAnswer(), null);
            }
            try {
                handler.onFinished(response);
            } catch (Exception e) {
                LogUtil.error("flow finish handler failed", e);
            }
            return response;
        }, executor);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Response run(RequestContext requestContext, GraphRunContext graphRunContext) throws Exception {
        Map<String, Object> document = YamlParser.parseYaml(requestContext.getFlowContent());
        Map<String, Object> workflow = (Map<String, Object>) document.get("workflow");
        if (workflow == null || !(workflow.get("graph") instanceof Map)) {
            throw new FlowEngineException("workflow YAML has no workflow.graph");
        }
        Graph graph = new Graph((Map<String, Object>) workflow.get("graph"));

        VariablePool variablePool = new VariablePool();
        requestContext.getSystemVariables().forEach((key, value) -> variablePool.add(VariablePool.SYSTEM_NODE_ID, key, value));
        GraphRuntimeState graphRuntimeState = new GraphRuntimeState(variablePool);
        GraphInitParams graphInitParams = new GraphInitParams(requestContext.getFlowId());

        Map<String, Object> outputs = new HashMap<>();
        for (String nodeId : graph.getRunOrder()) {
            Map<String, Object> config = graph.getNodeConfig(nodeId);
            Map<String, Object> data = (Map<String, Object>) config.get("data");
            String typeName = data == null ? null : String.valueOf(data.get("type"));
            NodeType nodeType = NodeType.fromValue(typeName);
            if (nodeType == null) {
                throw new FlowEngineException("unsupported node type " + typeName + " (node " + nodeId + ")");
            }
            String version = data.get("version") != null ? String.valueOf(data.get("version"))
                    : NodeTypeClassesMapping.DEFAULT_VERSION;
            Class<? extends BaseNode> nodeClass = NodeTypeClassesMapping.getNodeClass(nodeType, version);
            if (nodeClass == null) {
                throw new FlowEngineException("no node class registered for " + typeName + " version " + version);
            }
            BaseNode node = nodeClass.getConstructor(String.class, Map.class, GraphInitParams.class, Graph.class,
                    GraphRuntimeState.class, String.class, String.class)
                    .newInstance(UUID.randomUUID().toString(), config, graphInitParams, graph, graphRuntimeState,
                            graph.getPreviousNodeId(nodeId), null);
            NodeRunResult result = node.run(graphRunContext);
            if (result.getStatus() != WorkflowNodeExecutionStatus.SUCCEEDED) {
                return new Response(false, result.getErrorMessage(), graphRunContext.getAnswer(), outputs);
            }
            result.getOutputs().forEach((key, value) -> variablePool.add(nodeId, key, value));
            if (nodeType == NodeType.END) {
                outputs.putAll(result.getOutputs());
            }
        }
        return new Response(true, null, graphRunContext.getAnswer(), outputs);
    }
}
