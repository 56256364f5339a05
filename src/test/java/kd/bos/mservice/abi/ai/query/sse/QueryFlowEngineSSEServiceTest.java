/*
 * Runs the CBI_CHAT stream end to end through the SSE service registered at startup, and checks
 * the frames a caller reads back. start() sets the service timeout property and runs startup
 * initialization once for the class. call() looks the service up by ABISSEService's class name,
 * passes the request JSON and parses every frame it yields. In the expected streams, every frame
 * except the last is a success frame carrying answer text, and the last is the finish frame. One
 * test instead runs the main workflow directly on a FlowEngine with its own LLM config.
 */
package kd.bos.mservice.abi.ai.query.sse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.ai.flowengine.api.FlowEngine;
import com.kingdee.abi.ai.flowengine.api.LLMConfig;
import com.kingdee.abi.ai.flowengine.api.RequestContext;
import com.kingdee.abi.ai.flowengine.api.Response;
import com.kingdee.abi.ai.flowengine.api.StreamMessageHandler;
import com.kingdee.abi.ai.flowengine.event.MessageEvent;
import com.kingdee.abi.common.init.InitializeHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kd.ai.httpsse.service.ServiceInfoRepo;
import kd.bos.mservice.abi.ai.common.sse.ABISSEService;
import kd.bos.mservice.abi.ai.query.service.FlowQueryChatService;
import kd.bos.mservice.abi.ai.query.service.WorkflowConfig;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CBI_CHAT as the host calls it: the SSE service the start registered, the workflow, the model service's callbacks. */
class QueryFlowEngineSSEServiceTest {

    @BeforeAll
    static void start() {
        // Set before initializeOnStart runs and cleared in stop(), so it is present for every call
        // in this class.
        System.setProperty("abi_sse_service_timeout", "30000");
        InitializeHelper.initializeOnStart();
    }

    @AfterAll
    static void stop() {
        System.clearProperty("abi_sse_service_timeout");
    }

    static List<JSONObject> call(JSONObject params) {
        List<JSONObject> frames = new ArrayList<>();
        ServiceInfoRepo.current().getService(ABISSEService.class.getName()).call(params.toJSONString())
                .forEachRemaining(frame -> frames.add(JSON.parseObject(frame)));
        return frames;
    }

    private static JSONObject cbi(String requestId, String content) {
        JSONObject params = new JSONObject();
        params.put("sseType", "CBI_CHAT");
        params.put("requestId", requestId);
        params.put("content", content);
        return params;
    }

    /**
     * Joins the content of every frame except the last, asserting each is a success frame; the
     * last frame is left for assertFinish.
     */
    private static String answer(List<JSONObject> frames) {
        StringBuilder answer = new StringBuilder();
        for (JSONObject frame : frames.subList(0, frames.size() - 1)) {
            assertTrue(frame.getBooleanValue("status"), frame.toJSONString());
            answer.append(frame.getJSONObject("messageContent").getString("content"));
        }
        return answer.toString();
    }

    private static void assertFinish(JSONObject frame) {
        assertTrue(frame.getJSONObject("messageContent").getBooleanValue("isFinish"), frame.toJSONString());
    }

    @Test
    void cbiChatStreamsTheModelAnswerThenFinishes() {
        List<JSONObject> frames = call(cbi("i4-cbi-1", "How many orders came in last month"));

        // The expected answer echoes the question behind a fixed prefix. More than three frames
        // shows the answer arrived in chunks rather than as one frame.
        assertEquals("You asked: How many orders came in last month", answer(frames));
        assertTrue(frames.size() > 3, "one frame per chunk");
        assertEquals("i4-cbi-1", frames.get(0).getJSONObject("messageContent").getString("requestId"));
        assertFinish(frames.get(frames.size() - 1));
    }

    @Test
    void base64ContentIsDecodedAndLineFeedsDropped() {
        // Content with the base64 tag prefix is decoded as UTF-8. The newline in the decoded text
        // is removed, not replaced by a space, which gives Sales byregion.
        String encoded = Base64.getEncoder().encodeToString("Sales by\nregion".getBytes(StandardCharsets.UTF_8));
        assertEquals("You asked: Sales byregion", answer(call(cbi("i4-cbi-2", "&#base64#&" + encoded))));
        // untagged text is the user's own, even when it would decode as Base64
        assertEquals("You asked: U2FsZXM=", answer(call(cbi("i4-cbi-3", "U2FsZXM="))));
    }

    @Test
    void llmNodeWithItsOwnConfigRunsWithoutADefaultConfig() throws Exception {
        new FlowQueryChatService(); // registers the LLM node
        Map<String, Object> extra = new HashMap<>();
        // The bos request context and the request id travel in extraData. The LLM config is
        // supplied under the key llm, and no default config is given.
        extra.put("bos.RequestContext", kd.bos.context.RequestContext.get());
        extra.put("requestId", "i4-cbi-5");
        Map<String, Object> system = new HashMap<>();
        system.put("query", "Sales by region");
        Map<String, LLMConfig> configs = new HashMap<>();
        configs.put("llm", new LLMConfig("Algo_1", "m1", 30000));
        // The workflow content is WorkflowConfig's main workflow. The result is awaited for at
        // most 30 seconds on a single-thread executor, so a hang fails the test with a timeout
        // instead of blocking.
        Response response = new FlowEngine().execute(RequestContext.builder().flowId("cbi_chat_main")
                .flowContent(WorkflowConfig.getInstance().getMainWorkflow().getContent()).systemVariables(system)
                .extraData(extra).addLlmConfigMap(configs).build(), new StreamMessageHandler() {
                    @Override
                    public void onMessageEvent(MessageEvent messageEvent) {
                    }

                    @Override
                    public void onFinished(Response finished) {
                    }
                }, Executors.newSingleThreadExecutor()).get(30, TimeUnit.SECONDS);
        assertTrue(response.isSuccess(), response.getErrorMessage());
    }

    @Test
    void modelServiceFailureGivesAnErrorFrameThenFinish() {
        // An empty message makes the model service fail. The stream still ends with a finish
        // frame, after one error frame with code 1000115 and the service's message as content.
        List<JSONObject> frames = call(cbi("i4-cbi-4", ""));

        assertEquals(2, frames.size(), frames.toString());
        JSONObject error = frames.get(0);
        assertFalse(error.getBooleanValue("status"));
        assertEquals("1000115", error.getString("errorCode"));
        assertEquals("invalid request: the user message is empty", error.getJSONObject("messageContent").getString("content"));
        assertFinish(frames.get(1));
    }
}
