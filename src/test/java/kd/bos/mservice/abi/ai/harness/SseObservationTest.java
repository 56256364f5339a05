/*
 * Drives SseObservation through a whole request and checks the one summary log line it emits. A
 * java.util.logging handler on the shared abi logger collects every message while a test runs.
 * started() marks each stage up to the prompt, the test then feeds SSE events with explicit
 * timestamps, and summary() closes the observation and picks out the line tagged 阶段=汇总. The
 * handler is attached before each test and removed after it, so one test's lines never reach
 * another's list.
 */
package kd.bos.mservice.abi.ai.harness;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SseObservationTest {

    /** Held so that the logger the handler is added to is the one LogUtil writes to. */
    private static final Logger LOGGER = Logger.getLogger("abi");

    /**
     * Messages kept in publish order. JUnit 5 creates a new instance for each test, so every test
     * starts with an empty list.
     */
    private final List<String> logs = new ArrayList<String>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Only the raw message text is kept; level and parameters are dropped, so the
            // assertions match the text exactly as the observation passed it in.
            logs.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void capture() {
        LOGGER.addHandler(handler);
    }

    @AfterEach
    void release() {
        LOGGER.removeHandler(handler);
    }

    private static JSONObject event(String json) {
        return JSON.parseObject(json);
    }

    /**
     * Finish and close are marked before emit so the summary has its end stages. The first
     * captured line with the summary marker is returned; if there is none, the test fails and
     * lists every captured line.
     */
    private String summary(SseObservation obs) {
        obs.markFinish();
        obs.markCloseDone();
        obs.emit();
        for (String log : logs) {
            if (log.contains("阶段=汇总")) {
                return log;
            }
        }
        throw new AssertionError("no summary in " + logs);
    }

    /**
     * Marks each pre-stream stage in order, so the events a test feeds arrive as if the prompt had
     * already been sent.
     */
    private static SseObservation started() {
        SseObservation obs = SseObservation.create(JSON.parseObject("{requestId:'r1',sessionId:'s1',topicId:'t1'}"));
        obs.markRequestIn();
        obs.markParseDone();
        obs.markBeforeListStream();
        obs.markAfterListStream();
        obs.markBeforePrompt();
        obs.markAfterPrompt();
        return obs;
    }

    @Test
    void finishedStreamIsSuccessWithCounts() {
        SseObservation obs = started();
        // One base time plus offsets keeps the events in order and places the tool call's start
        // and end inside the stream.
        long t = System.currentTimeMillis();
        obs.onEvent("server.connected", event("{type:'server.connected',properties:{}}"), null, t);
        obs.onEvent("message.part.delta", event("{properties:{sessionID:'s1',partID:'p1',field:'text',delta:'Hello'}}"), null, t + 5);
        obs.onEvent("message.part.delta", event("{properties:{sessionID:'s1',partID:'p1',field:'text',delta:' world'}}"), null, t + 9);
        obs.onEvent("message.part.updated", event("{properties:{sessionID:'s1',part:{id:'p2',type:'tool',tool:'sql',callID:'c1',"
                + "state:{status:'completed',time:{start:" + t + ",end:" + (t + 7) + "}}}}}"), null, t + 12);
        obs.onEvent("session.idle", event("{properties:{sessionID:'s1'}}"),
                event("{status:true,messageContent:{isFinish:true}}"), t + 15);
        String s = summary(obs);
        assertTrue(s.contains("result=成功"), s);
        assertTrue(s.contains("serverConnected=true"), s);
        // Five events are fed, and four are expected to count as business events, so
        // server.connected is left out. The delta count is 5 characters of Hello plus 6 of "
        // world", giving 11.
        assertTrue(s.contains("eventCount=5"), s);
        assertTrue(s.contains("businessEventCount=4"), s);
        assertTrue(s.contains("toolCallCount=1"), s);
        assertTrue(s.contains("answerDeltaChars=11"), s);
    }

    @Test
    void sessionErrorGivesExceptionWithProviderMessage() {
        SseObservation obs = started();
        obs.onEvent("session.error", event("{properties:{sessionID:'s1',error:{name:'APIError',"
                + "data:{message:'rate limited',statusCode:429}}}}"), null, System.currentTimeMillis());
        // a later finish frame does not undo the error
        obs.onEvent("session.idle", event("{properties:{sessionID:'s1'}}"),
                event("{messageContent:{isFinish:true}}"), System.currentTimeMillis());
        String s = summary(obs);
        assertTrue(s.contains("result=异常"), s);
        assertTrue(s.contains("providerErrorName=APIError"), s);
        assertTrue(s.contains("providerStatusCode=429"), s);
        assertTrue(s.contains("providerErrorMessage=rate limited"), s);
    }
}
