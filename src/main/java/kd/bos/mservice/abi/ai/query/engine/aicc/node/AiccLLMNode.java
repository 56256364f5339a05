/*
 * Runs one workflow LLM step by submitting a streaming chat completion to the AICC service and
 * collecting the streamed answer. _run resolves the model number, model name and timeout from the
 * node, tenant and fallback configs, renders the prompt templates against the variable pool into a
 * JSON request, and dispatches it on a shared pool thread. An accepted dispatch returns a task id.
 * A bounded queue is registered under that id in the local cache, and consumeMessage drains it
 * until a [DONE] chunk, a failed status or its own deadline. Each parsed fragment is appended to
 * the output text and pushed to the graph's answer routes through emitLLMMessage. Any exception
 * becomes a FAILED result, and the queue is unregistered in finally.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.flowengine.api.LLMConfig;
import com.kingdee.abi.ai.flowengine.exception.FlowEngineException;
import com.kingdee.abi.ai.flowengine.nodes.NodeType;
import com.kingdee.abi.ai.flowengine.nodes.answer.GenerateRouteChunk;
import com.kingdee.abi.ai.flowengine.nodes.base.BaseNode;
import com.kingdee.abi.ai.flowengine.nodes.llm.ChatModelMessage;
import com.kingdee.abi.ai.flowengine.nodes.llm.LLMNodeData;
import com.kingdee.abi.ai.flowengine.runtime.Graph;
import com.kingdee.abi.ai.flowengine.runtime.GraphInitParams;
import com.kingdee.abi.ai.flowengine.runtime.GraphRunContext;
import com.kingdee.abi.ai.flowengine.runtime.entities.GraphRuntimeState;
import com.kingdee.abi.ai.flowengine.runtime.entities.NodeRunResult;
import com.kingdee.abi.ai.flowengine.runtime.entities.WorkflowNodeExecutionStatus;
import com.kingdee.abi.ai.flowengine.variable.SystemVariableKey;
import com.kingdee.abi.ai.flowengine.variable.VariablePool;
import com.kingdee.abi.ai.flowengine.variable.VariableSelector;
import com.kingdee.abi.ai.flowengine.variable.VariableTemplateParser;
import com.kingdee.abi.ai.flowengine.variable.segment.NoneSegment;
import com.kingdee.abi.ai.flowengine.variable.segment.Segment;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.query.engine.aicc.model.ChatCompletionRequest;
import kd.bos.mservice.abi.ai.query.engine.aicc.model.LLMCallbackMessage;
import kd.bos.mservice.abi.ai.query.engine.aicc.model.Message;
import kd.bos.mservice.abi.ai.query.engine.aicc.util.LocalCacheUtil;
import kd.bos.mservice.abi.ai.query.service.WorkflowConfig;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * LLM 节点，用于从 LLM 获取答案.
 */
public class AiccLLMNode extends BaseNode<LLMNodeData> {

    private static final String AI_CLOUD_ID = "ai";
    private static final String CLOUD_ID = "data";
    private static final String AICC_APPID = "aicc";
    private static final String AICC_STREAM = "stream";
    private static final String ABI_APP_ID = "abi";
    private static final String AICC_SERVICE = "AiccService";
    private static final String AICC_ASYNC_METHOD = "asyncService";
    private static final String AICC_CLOUD_ID_FIELD = "notify_ms_cloudid";
    private static final String AICC_APP_ID_FIELD = "notify_ms_appid";
    private static final String AICC_SERVICE_FIELD = "notify_ms_service_name";
    private static final String AICC_METHOD_FIELD = "notify_ms_method_name";
    private static final String AICC_CALLBACK_SERVICE = "ABIService";
    private static final String AICC_LLM_CALLBACK_METHOD = "llmCallback";
    private static final String IS_ENCRYPT = "isEncrypt";
    private static final String SYSTEM_VARIABLE_NODE_ID = "sys";
    private static final String MAAS_CACHE_KEY = "cbi";

    private static final ErrorCode OK = new ErrorCode("0", "OK");

    private static final Log logger = LogFactory.getLog(AiccLLMNode.class);

    /**
     * Shared by every node instance; it only runs the dispatch call, while waiting for the
     * streamed answer stays on the node's own thread.
     */
    private static final ExecutorService aiccThreadPool = ThreadPools.newCachedExecutorService("abi_aicc_llm_ThreadPool", 4, 64);
    /**
     * Read in _run to look up the scene session id passed to AICC.
     */
    private static final DistributeSessionlessCache maasCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(MAAS_CACHE_KEY);
    /**
     * Answer routes that this node's output feeds, keyed by node id; when there is no entry,
     * emitLLMMessage emits nothing and the answer is only returned as the text output.
     */
    List<List<GenerateRouteChunk>> splitGenerateRoutes = graph.getLlmAnswerGenerateRouteHelp().getLlmGenerateRouteMap().get(nodeId);

    public AiccLLMNode(String id, Map<String, Object> config, GraphInitParams graphInitParams, Graph graph,
                       GraphRuntimeState graphRuntimeState, String previousNodeId,
                       String threadPoolId) {
        super(NodeType.LLM, LLMNodeData.class, id, config, graphInitParams, graph, graphRuntimeState, previousNodeId, threadPoolId);
    }

    /**
     * Failures at any step, including config lookup, the dispatch timeout and a non-OK AICC reply,
     * are turned into a FAILED result with error type LLMError rather than propagated.
     */
    @Override
    protected NodeRunResult _run(GraphRunContext graphRunContext) {
        NodeRunResult nodeRunResult = null;
        Map<String, Object> processData = new HashMap<>(3);
        String taskId = null;
        try {
            RequestContext requestContext = (RequestContext) graphRunContext.getRunContext().getRequestContext().getExtraData().get("bos.RequestContext");
            String requestId = (String) graphRunContext.getRunContext().getRequestContext().getExtraData().get("requestId");
            // The captured context is installed only when this thread has none or has one without
            // a trace id, so an existing traced context is kept.
            if (RequestContext.get() == null || StringUtils.isEmpty(RequestContext.get().getTraceId())) {
                RequestContext.set(requestContext);
            }

            fetchInputs(nodeData);
            LLMConfig llmConfig = graphRunContext.getRunContext().getRequestContext().getLlmConfig(nodeId);

            // Starts with an empty number and model and a 30000 ms dispatch timeout; these are
            // replaced by the node's own config when the request context has one for this node id.
            String aiccLLMNumber = "";
            String aiccLLMModer = "";
            long aiccLLMTimeout = 30000;
            if (llmConfig != null) {
                aiccLLMNumber = llmConfig.getNumber();
                aiccLLMModer = llmConfig.getModel();
                aiccLLMTimeout = llmConfig.getReadTimeout();
            }

            // A blank number replaces both model and number with tenant properties, even if the
            // node config named a model; with no tenant overrides this yields model chatBI58模型 and
            // number Algo_D1A1C5C5, so the preset branch below is skipped.
            if (StringUtils.isBlank(aiccLLMNumber)) {
                aiccLLMModer = SystemPropertyUtil.getTenantProperty("abi.ai.aicc.default.model.name", "chatBI58模型");
                aiccLLMNumber = SystemPropertyUtil.getTenantProperty("abi.ai.aicc.default.model.number", "Algo_D1A1C5C5");
            }

            // Reached when a number is set but the model name is blank. Preset workflows pick the
            // DSL or the general preset config depending on whether the node's model name starts
            // with ChatDSL, and other workflows use the default config; the chosen config's
            // number, model and timeout then replace all three values.
            if (StringUtils.isBlank(aiccLLMModer)) {
                String flowId = graphRunContext.getRunContext().getRequestContext().getFlowId();
                boolean presetWorkflow = WorkflowConfig.getInstance().isPresetWorkflow(flowId);
                if (presetWorkflow) {
                    String name = nodeData.getModel().getName();
                    if (name != null && name.startsWith("ChatDSL")) {
                        llmConfig = graphRunContext.getRunContext().getRequestContext().getLlmConfig("presetDslAiccLLMConfig");
                    } else {
                        llmConfig = graphRunContext.getRunContext().getRequestContext().getLlmConfig("presetGeneralAiccLLMConfig");
                    }
                } else {
                    llmConfig = graphRunContext.getRunContext().getRequestContext().getLlmConfig("defaultAiccLLMConfig");
                }
                if (llmConfig == null) {
                    throw new KDBizException(new ErrorCode("1000116", "未找到默认LLM配置，请检查LLM配置项是否正确设置！"));
                }
                aiccLLMNumber = llmConfig.getNumber();
                aiccLLMModer = llmConfig.getModel();
                aiccLLMTimeout = llmConfig.getReadTimeout();
            }

            // Only the number is required here; a blank model name still passes and is sent as it
            // is.
            if (StringUtils.isBlank(aiccLLMNumber)) {
                throw new KDBizException(new ErrorCode("1000115", "未配置 aicc算法默认实例！"));
            }
            processData.put("model_mode", aiccLLMModer);
            processData.put("model_name", aiccLLMNumber);
            // 调用aicc服务
            // 调用者标识
            Map<String, String> contextMap = new HashMap<>();
            // Sets streaming mode plus the cloud, app, service and method names that AICC is given
            // for its notifications, together with fixed source and scene codes.
            contextMap.put(AICC_STREAM, "true");
            contextMap.put(AICC_CLOUD_ID_FIELD, CLOUD_ID);
            contextMap.put(AICC_APP_ID_FIELD, ABI_APP_ID);
            contextMap.put(AICC_SERVICE_FIELD, AICC_CALLBACK_SERVICE);
            contextMap.put(AICC_METHOD_FIELD, AICC_LLM_CALLBACK_METHOD);
            contextMap.put(IS_ENCRYPT, "false");
            contextMap.put("sourceCode", "CHATBI");
            contextMap.put("scene", "CHATBI_CHAT");
            // 会话id：优先按请求id取，取不到再按当前用户取
            String clusterName = System.getProperty("clusterName");
            // Both keys embed the clusterName system property; when it is unset, the string
            // concatenation inserts the text null.
            String sessionId = (String) maasCache.get("maas_scene_key_CHATBI_CHAT_ri_"+requestId+"_"+clusterName);
            if(StringUtils.isEmpty(sessionId)){
                sessionId = (String) maasCache.get("maas_scene_key_CHATBI_CHAT_" + RequestContext.get().getCurrUserId() + "_" + clusterName);
            }
            contextMap.put("sceneSessionId", sessionId);

            // Max tokens comes from the default config, whichever config supplied the model, and
            // from the config that supplied the model when there is no default config.
            LLMConfig defaultLlmConfig = graphRunContext.getRunContext().getRequestContext().getLlmConfig("defaultAiccLLMConfig");
            Integer maxToken = defaultLlmConfig != null ? defaultLlmConfig.getMaxToken() : llmConfig != null ? llmConfig.getMaxToken() : null;
            String paramString = getLlmParam(graphRunContext, aiccLLMModer, maxToken);
            String finalAiccLLmNumber = aiccLLMNumber;
            logger.info("callaicc-finalAiccLLmNumber:{},aiccLLMModer:{},scene:{},sessionId:{}", finalAiccLLmNumber, aiccLLMModer, "CHATBI_CHAT", sessionId);
            // The dispatch runs on the pool so the wait below can be bounded by the configured
            // read timeout; exceptions are logged and rethrown, and they surface from get wrapped
            // in an ExecutionException.
            Future<?> futureResult = aiccThreadPool.submit(() -> {
                // Sets a copy of the captured request context on the pool thread, so the service
                // call runs under the caller's context.
                RequestContext.copyAndSet(requestContext);
                try {
                    return DispatchServiceHelper.invokeBizService(AI_CLOUD_ID, AICC_APPID, AICC_SERVICE, AICC_ASYNC_METHOD, contextMap, finalAiccLLmNumber, paramString);
                } catch (Exception exception) {
                    logger.error("AICC invoker service error:", exception.getMessage(), exception);
                    throw exception;
                }
            });

            // Waits at most aiccLLMTimeout milliseconds for the dispatch reply; a TimeoutException
            // is caught below and ends the node as FAILED. This limit covers only the dispatch,
            // not the streamed answer.
            Map<String, String> result = (Map<String, String>) futureResult.get(aiccLLMTimeout, TimeUnit.MILLISECONDS);
            logger.info("callaicc-node:{},result:{}", nodeData.getTitle(), JSONObject.toJSONString(result));

            // The reply counts as accepted only when errorCode equals the OK code 0; its id field
            // then becomes the task id that keys the message queue.
            if (result != null && OK.getCode().equals(result.get("errorCode"))) {
                taskId = result.get("id");
                // The capacity of 200 bounds how many undelivered chunks can wait while
                // consumeMessage polls.
                LinkedBlockingQueue<LLMCallbackMessage> consumQueue = new LinkedBlockingQueue<>(200);

                // Must be registered before consuming starts, so that code looking up the queue by
                // task id can deliver chunks; the finally block removes it again.
                LocalCacheUtil.putLocalCache(taskId, consumQueue);
                long startTime = System.currentTimeMillis();
                nodeRunResult = consumeMessage(taskId, graphRunContext, consumQueue);
                logger.info("LLMNode - id:{},node:{},LLM time:{}", taskId, nodeData.getTitle(), System.currentTimeMillis() - startTime);
            } else {
                String errorCode = result == null ? null : result.get("errorCode");
                throw new KDBizException(new ErrorCode(errorCode, "AICC服务调用失败。" + (result == null ? " " : result.get("message"))));
            }

        } catch (Exception throwable) {
            // The catch returns directly, but the finally block still runs first and attaches
            // processData to this error result as well.
            logger.error("LLM error2:{}", throwable.getMessage(), throwable);
            nodeRunResult = NodeRunResult.error(WorkflowNodeExecutionStatus.FAILED, throwable, throwable.getMessage(),"LLMError");
            return nodeRunResult;
        } finally {
            // taskId is set only after an accepted reply, so the cache is touched only when a
            // queue was registered.
            if (StringUtils.isNotEmpty(taskId)) {
                LocalCacheUtil.removeLocalCache(taskId);
            }
            if (nodeRunResult != null) {
                // Stores the prompt templates, whose text handleListMessages has already replaced
                // with the rendered content if rendering got that far.
                processData.put("prompts", nodeData.getPromptTemplate());
                nodeRunResult.setProcessData(processData);
            }
        }

        return nodeRunResult;
    }

    /**
     * Collects every variable referenced by the prompt templates, and a NoneSegment maps to an
     * empty string. A selector that resolves to nothing throws FlowEngineException, which _run
     * turns into a FAILED result before any model call.
     */
    private Map<String, Object> fetchInputs(LLMNodeData nodeData) {
        Map<String, Object> inputs = new HashMap<>();
        List<VariableSelector> variableSelectors = new ArrayList<>();
        for (ChatModelMessage prompt : nodeData.getPromptTemplate()) {
            VariableTemplateParser parser = new VariableTemplateParser(prompt.getText());
            variableSelectors.addAll(parser.extractVariableSelectors());
        }
        for (VariableSelector variableSelector : variableSelectors) {
            Segment variable = graphRuntimeState.getVariablePool().get(variableSelector.getValueSelector());
            if (variable == null) {
                throw new FlowEngineException("Variable " + variableSelector.getVariable() + " not found");
            }
            if (variable instanceof NoneSegment) {
                inputs.put(variableSelector.getVariable(), "");
                continue;
            }
            inputs.put(variableSelector.getVariable(), variable.toObject());
        }
        return inputs;
    }


    /**
     * Builds the AICC request body from the rendered prompts, the model name, streaming with usage
     * reporting and max tokens, then overlays the node's completion params.
     */
    private String getLlmParam(GraphRunContext graphRunContext, String aiccLLMModer, Integer maxToken) {
        Segment queryVariable = graphRuntimeState.getVariablePool().get(Arrays.asList(SYSTEM_VARIABLE_NODE_ID, SystemVariableKey.QUERY.name()));
        String query = queryVariable != null ? queryVariable.getText() : null;

        // 提取提示消息
        List<Message> promptMessages = fetchPromptMessages(
                query,
                nodeData.getPromptTemplate(),
                graphRuntimeState.getVariablePool());
        ChatCompletionRequest completionRequest = new ChatCompletionRequest();
        completionRequest.setMessages(promptMessages);
        completionRequest.setModel(aiccLLMModer);
        completionRequest.setStream(true);
        completionRequest.setMax_tokens(maxToken);

        Map<String, Object> stream_options = new HashMap<>();
        stream_options.put("include_usage", true);
        completionRequest.setStream_options(stream_options);

        // The serialize-then-parse round trip turns the request into a mutable JSON map, so
        // completion params can be merged by key; a param with the same key, such as stream set to
        // false, overwrites the value set above.
        String params = JSONObject.toJSONString(completionRequest);
        JSONObject json = JSONObject.parseObject(params);

        // 处理模型完成参数
        Map<String, Object> completionParams = nodeData.getModel().getCompletionParams();
        if (completionParams != null) {
            json.putAll(completionParams);
        }
        return JSONObject.toJSONString(json);
    }

    private List<Message> fetchPromptMessages(
            String sysQuery,
            List<ChatModelMessage> promptTemplates,
            VariablePool variablePool) {
        List<Message> promptMessages = new ArrayList<>();
        promptMessages.addAll(handleListMessages(promptTemplates, variablePool));

        return promptMessages;
    }

    /**
     * Renders each template against the variable pool and maps it to a message by role, compared
     * case-insensitively; any other role, such as assistant, throws and fails the node.
     */
    private List<Message> handleListMessages(List<ChatModelMessage> promptTemplates, VariablePool variablePool) {
        return promptTemplates.stream().map(promptTemplate -> {
            String content = variablePool.convertTemplate(promptTemplate.getText());
            // Writes the rendered text back into the node data's template, and that is what _run
            // later records under prompts.
            promptTemplate.setText(content);
            String role = promptTemplate.getRole();
            if ("user".equalsIgnoreCase(role)) {
                return Message.userMessage(content);
            } else if ("system".equalsIgnoreCase(role)) {
                return Message.systemMessage(content);
            } else {
                throw new RuntimeException("Not support role " + role);
            }
        }).collect(Collectors.toList());
    }

    /**
     * Drains the queue until a [DONE] chunk, a failed status or the read deadline, streaming out
     * and accumulating the text of every parsed chunk. Reaching the deadline also leaves the loop,
     * so the text gathered so far is returned as SUCCEEDED.
     */
    private NodeRunResult consumeMessage(String taskId, GraphRunContext graphRunContext, LinkedBlockingQueue<LLMCallbackMessage> consumQueue) throws InterruptedException {

        StringBuilder text = new StringBuilder();
        long startTime = System.currentTimeMillis();
        // Both settings are system properties in milliseconds: a 180000 ms overall deadline and a
        // 10 ms sleep between polls; a non-numeric value throws NumberFormatException.
        int readTimeout = Integer.parseInt(System.getProperty("cbi_sse_remote_readTimeout", "180000"));
        int aiccReadTime = Integer.parseInt(System.getProperty("cbi_sse_aicc_read_time", "10"));
        Map<String, Object> outputs = new HashMap<>();

        while (true) {
            if (System.currentTimeMillis() - startTime > readTimeout) {
                break; // 如果超过预设的超时时间则退出
            }
            Thread.sleep(aiccReadTime);
            LLMCallbackMessage lcallbackMessage = consumQueue.poll(10, TimeUnit.MILLISECONDS);
            if (lcallbackMessage == null) {
                continue;
            }
            // A failed chunk ends consumption at once with status EXCEPTION and the chunk's
            // message under error; the text collected so far is left out of the outputs.
            if ("failed".equals(lcallbackMessage.getStatus())) {
                logger.error("LLM error1:{}", lcallbackMessage.getMessage());
                outputs.put("error", lcallbackMessage.getMessage());
                return NodeRunResult.ofOutput(WorkflowNodeExecutionStatus.EXCEPTION, outputs);
            }
            // Chunks without a result payload are skipped, and skipping them does not reset the
            // deadline.
            if(StringUtils.isEmpty(lcallbackMessage.getResult())){
                continue;
            }
            // The check is a substring match, so a result containing [DONE] anywhere ends the
            // stream and its other content is not parsed.
            if (lcallbackMessage.getResult().contains("[DONE]")) {
                break; // 如果收到"[DONE]"指令则退出
            } else {
                // A null content, which comes from a delta without a content field, is neither
                // emitted nor appended; the empty string from a chunk without choices still goes
                // to emitLLMMessage.
                String content = llmAnswer(lcallbackMessage.getResult());
                if (content != null) {
                    emitLLMMessage(graphRunContext, content);
                    logger.info("taskid:{} llmAnswer:{}", lcallbackMessage.getId(), content);
                    text.append(content);
                }
            }
        }
        outputs.put("text", text.toString());
        logger.info("taskid:{} llmAnswer:{}", taskId, text.toString());
        return NodeRunResult.ofOutput(WorkflowNodeExecutionStatus.SUCCEEDED, outputs);
    }

    private static final String STREAM_DATA_PREFIX = "data: ";
    /**
     * Strips the fixed six-character SSE prefix without checking it and returns the first choice's
     * delta content; for example data: {"choices":[{"delta":{"content":"Hi"}}]} yields Hi, while
     * an empty or missing choices array yields an empty string.
     */
    private String llmAnswer(String result) {
        String dataString = result.substring(STREAM_DATA_PREFIX.length());
        JSONObject data = JSON.parseObject(dataString);
        if(data.getJSONArray("choices") != null && data.getJSONArray("choices").size() > 0){
            JSONObject content  = (JSONObject) data.getJSONArray("choices").get(0);
            JSONObject delta  = (JSONObject) content.get("delta");
            return delta.getString("content");
        } else {
            return "";
        }
    }

    /**
     * Per-instance flag that makes the route prefixes go out only once, before the first streamed
     * fragment.
     */
    private boolean hasEmitted = false;
    private void emitLLMMessage(GraphRunContext graphRunContext, String text) {
        if (splitGenerateRoutes != null) {
            // 输出图结构节点拼接
            if (!hasEmitted) {
                // For each route with more than one chunk, every chunk but the last is rendered
                // and emitted as prefix text; a route with a single chunk adds no prefix.
                for (List<GenerateRouteChunk> chunks : splitGenerateRoutes) {
                    if (chunks.size() > 1) {
                        String prefixAnswer = generateAnswer(chunks.subList(0, chunks.size() - 1));
                        emitMessage(graphRunContext, prefixAnswer);
                    }
                }
                hasEmitted = true;
            }
            // 输出当前流式内容
            for (List<GenerateRouteChunk> chunks : splitGenerateRoutes) {
                // The fragment is emitted once for each entry in splitGenerateRoutes.
                emitMessage(graphRunContext, text);
            }
        }
    }
}
