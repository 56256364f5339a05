/*
 * Answers a chat message by running the preset main workflow from WorkflowConfig on FlowEngine and
 * streaming its output to the client writer. chat builds the engine inputs (message extend data,
 * then common params), an LLM config map from system properties and a tool context for each tool
 * node of the workflow YAML. It then submits the flow on the shared pool and blocks until the flow
 * ends or times out. Each MessageEvent's content is written to the writer and added to the message
 * history. A failed response or any exception produces an error message, and a finish message is
 * always written last.
 */
package kd.bos.mservice.abi.ai.query.service;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.flowengine.api.FlowEngine;
import com.kingdee.abi.ai.flowengine.api.LLMConfig;
import com.kingdee.abi.ai.flowengine.api.Response;
import com.kingdee.abi.ai.flowengine.api.StreamMessageHandler;
import com.kingdee.abi.ai.flowengine.api.ToolNodeContext;
import com.kingdee.abi.ai.flowengine.event.MessageEvent;
import com.kingdee.abi.ai.flowengine.nodes.NodeType;
import com.kingdee.abi.ai.flowengine.nodes.NodeTypeClassesMapping;
import com.kingdee.abi.ai.flowengine.runtime.YamlParser;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.query.engine.aicc.node.AiccLLMNode;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.CBIErrorEnum;
import kd.bos.mservice.abi.ai.query.service.model.MainWorkflow;
import kd.bos.mservice.abi.ai.query.service.model.ToolConfig;

public class FlowQueryChatService extends AbstractQueryChatService implements QueryChatService {
    private final static Log log = LogFactory.getLog(FlowQueryChatService.class);
    /**
     * Shared by all chat calls on this instance and used only to sample event logging.
     */
    private int msgCount = 0;

    static {
        // Runs once when the class loads, so the AiccLLMNode mapping for NodeType.LLM and version
        // "1" is in place before any chat calls the engine.
        NodeTypeClassesMapping.updateVersionMap(
                NodeType.LLM,
                AiccLLMNode.class,
                "1");
    }

    @Override
    public Object newSession(AiChatMessageVO aiChatMessageVo) {
        Map<String, String> result = new HashMap<>(1);
        // Dashes are removed, giving 32 hex characters, unlike the dashed UUID that
        // setCommonParams generates when a message has no session id.
        result.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
        return result;
    }

    @Override
    public void chat(AiChatMessageVO aiChatMessageVo, PrintWriter printWriter) {
        String requestId = aiChatMessageVo.getRequestId();
        log.info("flow-query-chat-requestId:{}", requestId);

        try {
            MainWorkflow mainWorkflow = WorkflowConfig.getInstance().getMainWorkflow();
            // Thrown exceptions here and below are caught by this method and turned into an error
            // message to the client rather than propagating.
            if (mainWorkflow == null) {
                log.error("flow-query-chat-mainWorkflow is null");
                throw new KDBizException("预置workflow未加载！");
            }
            String workflowId = mainWorkflow.getId();
            String flowContent = mainWorkflow.getContent();
            if (flowContent == null || flowContent.isEmpty()) {
                log.error("flow-query-chat-flowContent is empty for workflowId:{}", workflowId);
                throw new KDBizException("workflow内容为空！");
            }

            // 构建输入参数
            JSONObject inputs = buildInputs(aiChatMessageVo);
            // Runs after buildInputs, so common params override extend values for keys like query
            // and requestId, while domain, topic_id and chat_type from extend survive.
            setCommonParams(aiChatMessageVo, inputs, aiChatMessageVo.getContent());
            // 创建流程引擎
            FlowEngine flowEngine = new FlowEngine();

            // Captured on the calling thread and handed to the engine through extraData, because
            // the flow runs on pool threads.
            RequestContext bosRequestContext = RequestContext.get();

            // 构建额外数据
            Map<String, Object> extraData = new HashMap<>(2);
            extraData.put("bos.RequestContext", bosRequestContext);
            extraData.put("requestId", requestId);

            Map<String, LLMConfig> llmConfigMap = buildLlmConfigMap();
            Map<String, ToolNodeContext> workflowToolContents = buildToolContents(mainWorkflow);
            // 构建 systemVariables
            JSONObject systemVariables = new JSONObject();
            systemVariables.put("query", aiChatMessageVo.getContent());
            // The chatSessionId input, made up by setCommonParams when the message has no session.
            systemVariables.put("conversation_id", inputs.getString("chatSessionId"));
            systemVariables.put("user", RequestContext.get().getUserName());
            systemVariables.put("response_mode", "streaming");

            // 构建请求上下文
            com.kingdee.abi.ai.flowengine.api.RequestContext flowRequestContext = com.kingdee.abi.ai.flowengine.api.RequestContext.builder()
                    .flowId(workflowId)
                    .flowContent(flowContent)
                    .inputs(inputs)
                    .systemVariables(systemVariables)
                    .extraData(extraData)
                    .conversationId(inputs.getString("chatSessionId"))
                    .query(aiChatMessageVo.getContent())
                    .addLlmConfigMap(llmConfigMap)
                    .addToolWorkflowContent(workflowToolContents)
                    .build();

            // Must exist before execute, because the handler appends each streamed chunk to it.
            if (aiChatMessageVo.getHistory() == null) {
                aiChatMessageVo.setHistory(new StringBuilder());
            }

            // 异步执行流程
            log.info("execute-flowQueryChatService:{}", requestId);
            // The handler overwrites the message's content with each chunk. After the flow starts,
            // getContent no longer returns the user's query; the inputs and systemVariables built
            // above already hold it.
            CompletableFuture<Response> future = flowEngine.execute(flowRequestContext, new StreamMessageHandler() {
                @Override
                public void onMessageEvent(MessageEvent messageEvent) {
                    String msg = messageEvent.toJsonString();
                    JSONObject jsonObject = JSONObject.parseObject(msg);
                    // 处理消息事件 - 发送消息数据
                    if ("MessageEvent".equalsIgnoreCase(jsonObject.getString("eventType"))) {
                        String content = jsonObject.getString("content");
                        aiChatMessageVo.setContent(content);
                        AIMsssageHelper.writedata(
                                AIMsssageHelper.buildSuccessMsg(aiChatMessageVo),
                                printWriter);
                        aiChatMessageVo.getHistory().append(content);
                    }
                    // Post-increment tests the old value, so on a fresh instance the 2nd, 22nd,
                    // 42nd events and so on are logged.
                    if (msgCount++ % 20 == 1) {
                        log.info("onMessageEvent:" + msg);
                    }
                }

                @Override
                public void onFinished(Response response) {
                    log.info("onFinished:" + response.toString());
                }
            }, queryFlowThreadPool);
            // Defaults to 180000 ms, three minutes. A non-numeric value throws
            // NumberFormatException, and an expired wait throws TimeoutException; both reach the
            // catch below.
            String timeout = System.getProperty("abi_sse_service_timeout","180000");
            Response response = future.get(Long.parseLong(timeout), TimeUnit.MILLISECONDS);

            // 处理流程执行失败的情况
            if (!response.isSuccess()) {
                // A flow that completed but reported failure sends its error text as a
                // SERVICE_COMMON_ERROR message; the finish message still follows.
                log.error("FlowQueryChatService-error:{}", response.getErrorMessage());
                aiChatMessageVo.setContent(response.getErrorMessage());
                aiChatMessageVo.setError(true);
                AIMsssageHelper.writedata(
                        AIMsssageHelper.buildErrorMsg(CBIErrorEnum.SERVICE_COMMON_ERROR, aiChatMessageVo),
                        printWriter);
            }
        } catch (Exception e) {
            // The exception's message becomes the content of the error reply, replacing whatever
            // chunk was last streamed.
            log.error("flow-query-chat-error-requestId:{}：{}", requestId, e);
            aiChatMessageVo.setContent(e.getMessage());
            aiChatMessageVo.setError(true);
            AIMsssageHelper.writedata(
                    AIMsssageHelper.buildErrorMsg(CBIErrorEnum.SERVICE_COMMON_ERROR, aiChatMessageVo),
                    printWriter);
        } finally {
            AIMsssageHelper.writedata(
                    AIMsssageHelper.buildFinishMsg(aiChatMessageVo),
                    printWriter);
        }
    }

    @Override
    public void chatStop(AiChatMessageVO aiChatMessageVo) {
        //todo 停止会话
    }

    /**
     * Property values are read on every call, with one entry keyed "defaultAiccLLMConfig". Timeout
     * defaults to 30000 and max tokens to 4096; number and model default to empty. A non-numeric
     * timeout or token value throws NumberFormatException out of chat's try block.
     */
    private Map<String, LLMConfig> buildLlmConfigMap() {
        Map<String, LLMConfig> llmConfigMap = new HashMap<>();
        String defaultModelTimeout = System.getProperty("abi_aicc_llm_default_model_timeout", "30000");
        String defaultNumber = System.getProperty("abi_aicc_llm_default_number", "");
        String defaultModel = System.getProperty("abi_aicc_llm_default_model", "");
        String maxToken = System.getProperty("abi_aicc_llm_default_model_maxtoken", "4096");
        LLMConfig defaultLlmConfig = new LLMConfig(defaultNumber, defaultModel, Long.parseLong(defaultModelTimeout));
        defaultLlmConfig.setMaxToken(Integer.parseInt(maxToken));
        llmConfigMap.put("defaultAiccLLMConfig", defaultLlmConfig);
        return llmConfigMap;
    }

    @SuppressWarnings("unchecked")
    private Map<String, ToolNodeContext> buildToolContents(MainWorkflow mainWorkflow) {
        Map<String, ToolNodeContext> result = new HashMap<>();

        if (mainWorkflow.getTools() == null || mainWorkflow.getContent() == null) {
            return result;
        }

        // 建立 tool_name(code) → ToolConfig 的 Map
        Map<String, ToolConfig> toolByCode = new HashMap<>();
        // Tools without a code or without loaded content are skipped; if two share a code, the
        // later one wins.
        for (ToolConfig tool : mainWorkflow.getTools()) {
            if (tool.getCode() != null && tool.getContent() != null) {
                toolByCode.put(tool.getCode(), tool);
            }
        }

        // 解析主工作流 YAML，按 node_id 沉淀到 result
        try {
            Map<String, Object> yamlMap = YamlParser.parseYaml(mainWorkflow.getContent());
            // Expects workflow.graph.nodes in the YAML; a missing level returns an empty map.
            Map<String, Object> workflow = (Map<String, Object>) yamlMap.get("workflow");
            if (workflow == null) return result;
            Map<String, Object> graph = (Map<String, Object>) workflow.get("graph");
            if (graph == null) return result;
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) graph.get("nodes");
            if (nodes == null) return result;

            for (Map<String, Object> node : nodes) {
                Map<String, Object> data = (Map<String, Object>) node.get("data");
                if (data != null && "tool".equals(data.get("type"))) {
                    // A node without an id is stored under the string "null".
                    String nodeId = String.valueOf(node.get("id"));
                    String toolName = (String) data.get("tool_name");
                    String providerId = (String) data.get("provider_id");
                    if (toolName == null) continue;

                    ToolConfig tool = toolByCode.get(toolName);
                    if (tool == null) {
                        log.warn("buildToolContents - 未找到 tool_name={} 对应的 ToolConfig，nodeId={}", toolName, nodeId);
                        continue;
                    }
                    // Without provider_id the tool id is used instead; for tool id "123" this
                    // gives ("123", 123, content). A non-numeric tool id throws, which stops
                    // processing of all remaining nodes.
                    ToolNodeContext context = new ToolNodeContext(
                            providerId != null ? providerId : tool.getId(),
                            Long.parseLong(tool.getId()),
                            tool.getContent()
                    );
                    result.put(nodeId, context);
                }
            }
        } catch (Exception e) {
            log.error("buildToolContents - 解析主工作流 YAML 失败", e);
        }

        return result;
    }

    /**
     * Extend values are copied first, so its requestId and query keys are replaced by the
     * message's own values.
     */
    private JSONObject buildInputs(AiChatMessageVO aiChatMessageVo) {
        JSONObject inputs = new JSONObject();
        if (aiChatMessageVo.getExtend() != null) {
            inputs.putAll(aiChatMessageVo.getExtend());
        }
        inputs.put("requestId", aiChatMessageVo.getRequestId());
        inputs.put("query", aiChatMessageVo.getContent());
        return inputs;
    }
}
