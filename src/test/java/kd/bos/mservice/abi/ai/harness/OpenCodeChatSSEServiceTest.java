/*
 * Drives the ABI SSE chat service through the SSE service registry with JSON requests and collects
 * every frame from the returned iterator. A local HTTP agent server on a free port answers the
 * prompts. Per-request results are read from log records on the abi logger that contain the
 * summary marker: a summary is found by requestId, and its result by matching each
 * SseObservation.Result text. start sets the timeout property before initialization and the agent
 * URL after the server has its port; stop undoes both.
 */
package kd.bos.mservice.abi.ai.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.common.init.InitializeHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kd.ai.httpsse.service.ServiceInfoRepo;
import kd.bos.mservice.abi.ai.common.sse.ABISSEService;
import kd.bos.mservice.abishared.launcher.AgentServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ABI_CHAT (the default sseType) as the host calls it, against the agent server stand-in on a free port. */
class OpenCodeChatSSEServiceTest {

    /**
     * The handler appends and the tests read; a copy-on-write list lets both happen without
     * locking.
     */
    private static final List<String> SUMMARIES = new CopyOnWriteArrayList<>();
    /**
     * Keeps only messages containing the summary marker; other records are dropped.
     */
    private static final Handler CAPTURE = new Handler() {
        @Override
        public void publish(LogRecord record) {
            if (record.getMessage() != null && record.getMessage().contains("阶段=汇总")) {
                SUMMARIES.add(record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private static HttpServer agent;

    @BeforeAll
    static void start() throws IOException {
        // Set before initialization and before the agent server starts, so everything after sees
        // it.
        System.setProperty("abi_sse_service_timeout", "30000");
        InitializeHelper.initializeOnStart();
        // Port 0 lets the system pick a free port, which is read back from the address to build
        // the agent URL.
        agent = AgentServer.start(0);
        System.setProperty(OpenCodeChatSSEService.KEY_AGENT_URL, "http://127.0.0.1:" + agent.getAddress().getPort());
        // Attached last, so records logged during start-up are not captured.
        Logger.getLogger("abi").addHandler(CAPTURE);
    }

    @AfterAll
    static void stop() {
        Logger.getLogger("abi").removeHandler(CAPTURE);
        agent.stop(0);
        System.clearProperty(OpenCodeChatSSEService.KEY_AGENT_URL);
        System.clearProperty("abi_sse_service_timeout");
    }

    /**
     * requestId keys the log summary, and a null sessionId asks for a new session. The iterator is
     * drained before returning, so the call blocks until the stream ends.
     */
    private static List<JSONObject> chat(String requestId, String sessionId, String content) {
        JSONObject params = new JSONObject();
        params.put("requestId", requestId);
        params.put("sessionId", sessionId);
        params.put("content", content);
        List<JSONObject> frames = new ArrayList<>();
        ServiceInfoRepo.current().getService(ABISSEService.class.getName()).call(params.toJSONString())
                .forEachRemaining(frame -> frames.add(JSON.parseObject(frame)));
        return frames;
    }

    private static String summary(String requestId) {
        // The trailing space after the id keeps i4-abi-1 from also matching i4-abi-10. With no
        // match the result is empty text, which makes result return null.
        return SUMMARIES.stream().filter(s -> s.contains("requestId=" + requestId + " ")).findFirst().orElse("");
    }

    private static SseObservation.Result result(String requestId) {
        for (SseObservation.Result result : SseObservation.Result.values()) {
            // Each result text is sought between " result=" and a space; null when no value
            // matches.
            if (summary(requestId).contains(" result=" + result.getText() + " ")) {
                return result;
            }
        }
        return null;
    }

    private static JSONObject content(JSONObject frame) {
        return frame.getJSONObject("messageContent");
    }

    private static void assertFinish(JSONObject frame) {
        assertTrue(content(frame).getBooleanValue("isFinish"), frame.toJSONString());
    }

    @Test
    void agentTextStreamsThenTheIdleSessionFinishes() {
        // A new chat: the reply is "Re: " plus the prompt, sent as several deltas.
        List<JSONObject> frames = chat("i4-abi-1", null, "Show revenue by month");

        StringBuilder text = new StringBuilder();
        // Every frame but the last has status true and carries text; joined, they give the full
        // reply.
        for (JSONObject frame : frames.subList(0, frames.size() - 1)) {
            assertTrue(frame.getBooleanValue("status"));
            text.append(content(frame).getString("content"));
        }
        assertEquals("Re: Show revenue by month", text.toString());
        assertTrue(frames.size() > 3, "one frame per delta");
        assertFinish(frames.get(frames.size() - 1));
        // The session id comes back on the first frame.
        String sessionId = content(frames.get(0)).getString("sessionId");
        assertTrue(sessionId.startsWith("ses_"), "the created session goes back to the client");
        assertEquals(SseObservation.Result.SUCCESS, result("i4-abi-1"));

        // the next turn prompts the same session
        frames = chat("i4-abi-2", sessionId, "and by region");
        // The second turn's first delta is only the prefix, so the reply streams in parts again.
        // Its final frame carries the same session id back.
        assertEquals("Re: ", content(frames.get(0)).getString("content"));
        assertEquals(sessionId, content(frames.get(frames.size() - 1)).getString("sessionId"));
        assertEquals(SseObservation.Result.SUCCESS, result("i4-abi-2"));
    }

    @Test
    void questionToolPausesTheTurn() {
        // A question from the agent gives exactly one json frame with a clarifyingNode payload
        // plus a finish frame. The turn counts as a follow-up pause, not a success.
        List<JSONObject> frames = chat("i4-abi-3", null, "Which store sold most?");

        assertEquals(2, frames.size(), frames.toString());
        assertEquals("json", content(frames.get(0)).getString("contentType"));
        JSONObject clarifying = JSON.parseObject(content(frames.get(0)).getString("content"));
        assertEquals("clarifyingNode", clarifying.getString("bizType"));
        assertTrue(clarifying.getJSONObject("data").getJSONArray("questions").getJSONObject(0).getString("question")
                .contains("Which store sold most?"));
        assertFinish(frames.get(1));
        assertEquals(SseObservation.Result.FOLLOW_UP_PAUSE, result("i4-abi-3"));
    }

    @Test
    void agentErrorsGiveAnErrorFrameThenFinish() {
        // The text after /error reappears in the message: "quota exhausted" gives "provider
        // refused quota exhausted". The frame has status false and code 1000213, and the summary
        // records provider status 500.
        List<JSONObject> frames = chat("i4-abi-4", null, "/error quota exhausted");

        assertEquals(2, frames.size(), frames.toString());
        assertFalse(frames.get(0).getBooleanValue("status"));
        assertEquals("1000213", frames.get(0).getString("errorCode"));
        assertEquals("provider refused quota exhausted", frames.get(0).getString("message"));
        assertFinish(frames.get(1));
        assertEquals(SseObservation.Result.EXCEPTION, result("i4-abi-4"));
        assertTrue(summary("i4-abi-4").contains("providerStatusCode=500"), summary("i4-abi-4"));

        // a session the agent server does not know: the prompt is refused
        frames = chat("i4-abi-5", "ses_unknown", "Show revenue");
        // An unknown session gives another code, 1000215, and is still followed by a finish frame.
        assertEquals(2, frames.size(), frames.toString());
        assertEquals("1000215", frames.get(0).getString("errorCode"));
        assertFinish(frames.get(1));
        assertEquals(SseObservation.Result.EXCEPTION, result("i4-abi-5"));
    }

    @Test
    void unknownSseTypeFinishesTheIterator() {
        // An sseType with no service yields an iterator that is empty from the start, without even
        // an error frame.
        assertFalse(ServiceInfoRepo.current().getService(ABISSEService.class.getName())
                .call("{\"sseType\":\"NO_SUCH_CHAT\"}").hasNext());
    }
}
