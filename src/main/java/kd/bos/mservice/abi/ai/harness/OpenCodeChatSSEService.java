/*
 * Relays one agent chat turn to the client as SSE frames. run reads the message VO from the JSON
 * params, opens the agent's event stream, creates a session when none is given, posts the prompt,
 * and then parses the stream until onEvent reports an outcome or the stream ends. run and onEvent
 * share one mutable AiChatMessageVO, whose content, type and error flag are rewritten for each
 * frame. They also share one SseObservation, which records timing marks and every event. Whatever
 * happens, finally writes a closing frame unless one was already sent, then disconnects and
 * finishes the iterator.
 */
package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;
import kd.bos.mservice.abi.ai.common.sse.ABISSEIterator;
import kd.bos.mservice.abi.ai.common.sse.AbstractABISSEService;
import kd.bos.mservice.abi.ai.common.sse.SSEPrintWriter;
import kd.bos.mservice.abi.ai.query.model.AIMsssageHelper;
import kd.bos.mservice.abi.ai.query.model.AgentAiMsgBizTypeEnum;
import kd.bos.mservice.abi.ai.query.model.AiChatResponseVO;
import kd.bos.mservice.abi.ai.query.model.CBIErrorEnum;
import kd.bos.mservice.abi.ai.query.model.GPTMessageContentTypeEnum;

/**
 * 智能体对话（ABI_CHAT）SSE 服务。
 * <p>
 * 先订阅智能体服务的事件流（GET /event），再向会话提交问题（POST /session/{id}/prompt_async，无会话时先
 * POST /session 创建），把本会话的事件转成前端帧：文本增量为内容帧；会话空闲为结束帧（成功）；
 * 运行中的 question 工具为追问帧（本轮暂停）；session.error 为错误帧。无论如何结束，迭代器都会结束。
 */
public class OpenCodeChatSSEService extends AbstractABISSEService {

    private static final Log log = LogFactory.getLog(OpenCodeChatSSEService.class);

    /**
     * 智能体服务地址
     */
    public static final String KEY_AGENT_URL = "abi.ai.agent.url";

    /**
     * Used when the KEY_AGENT_URL property is unset. Paths such as /event are appended directly,
     * so the value should not end with a slash.
     */
    private static final String DEFAULT_AGENT_URL = "http://127.0.0.1:4096";

    /**
     * Milliseconds. It is the connect timeout for every call and also the read timeout for POST
     * calls; the event stream uses getSSETimeout instead.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    @Override
    protected void run(String params, ABISSEIterator iterator) {
        // Starts as NOOP so that catch and finally can call it even if parsing fails before create
        // runs.
        SseObservation obs = SseObservation.NOOP;
        // An empty default, so that the error and finish frames have a message object when params
        // are null or fail to parse.
        AiChatMessageVO aiChatMessageVo = new AiChatMessageVO();
        SSEPrintWriter printWriter = new SSEPrintWriter(iterator);
        HttpURLConnection eventStream = null;
        // Null means no result for the turn yet. The read loop stops once it is set, and finally
        // uses it to decide whether to send the finish frame.
        SseObservation.Result outcome = null;
        try {
            JSONObject paramsObj = JSONObject.parseObject(params);
            obs = SseObservation.create(paramsObj);
            obs.markRequestIn();
            // Null params keep the empty VO, so the prompt is posted with null content.
            if (paramsObj != null) {
                aiChatMessageVo = paramsObj.toJavaObject(AiChatMessageVO.class);
            }
            obs.markParseDone();
            String baseUrl = SystemPropertyUtil.getString(KEY_AGENT_URL, DEFAULT_AGENT_URL);

            obs.markBeforeListStream();
            // The stream is opened and its input obtained before the prompt is posted, so events
            // the prompt triggers arrive on a connection that is already open.
            eventStream = open(baseUrl + "/event", "GET");
            // If the stream stays silent longer than the SSE timeout, readLine throws and control
            // ends in the catch block.
            eventStream.setReadTimeout(getSSETimeout());
            BufferedReader events = new BufferedReader(new InputStreamReader(eventStream.getInputStream(), StandardCharsets.UTF_8));
            obs.markAfterListStream();

            obs.markBeforePrompt();
            // A null or empty session id starts a new session. The id from the reply is then used
            // both for the prompt and for filtering events.
            if (aiChatMessageVo.getSessionId() == null || aiChatMessageVo.getSessionId().isEmpty()) {
                aiChatMessageVo.setSessionId(JSONObject.parseObject(post(baseUrl + "/session", "{}")).getString("id"));
            }
            JSONObject textPart = new JSONObject();
            textPart.put("type", "text");
            textPart.put("text", aiChatMessageVo.getContent());
            JSONObject prompt = new JSONObject();
            // Builds the body {"parts":[{"type":"text","text":content}]}. The prompt_async reply
            // is not read for results, which arrive on the event stream.
            prompt.put("parts", Collections.singletonList(textPart));
            post(baseUrl + "/session/" + aiChatMessageVo.getSessionId() + "/prompt_async", prompt.toJSONString());
            obs.markAfterPrompt();

            // SSE parsing: each data: line adds its payload plus a newline, and a blank line
            // dispatches the collected JSON. Other lines, such as event:, are ignored. For
            // example, "data: {...}" drops the six-character prefix "data: ", while "data:{...}"
            // drops only five.
            StringBuilder data = new StringBuilder();
            String line;
            while (outcome == null && (line = events.readLine()) != null) {
                if (line.startsWith("data:")) {
                    data.append(line.startsWith("data: ") ? line.substring(6) : line.substring(5)).append('\n');
                } else if (line.isEmpty() && data.length() > 0) {
                    JSONObject event = JSONObject.parseObject(data.toString());
                    // Cleared before dispatch so that the next event starts empty.
                    data.setLength(0);
                    outcome = onEvent(event, aiChatMessageVo, obs, printWriter);
                }
            }
            if (outcome == SseObservation.Result.SUCCESS) {
                obs.markSuccess();
            } else if (outcome == SseObservation.Result.FOLLOW_UP_PAUSE) {
                obs.markFollowUpPause();
            } else if (outcome == null) {
                // The stream closed without an idle, question or error event.
                obs.markStreamEnd();
            }
            // EXCEPTION：观测器已在 session.error 事件中记下智能体的错误
        } catch (Exception e) {
            // Any failure, including a non-2xx reply from post or a read timeout, becomes one
            // error frame that carries the exception message.
            log.error("OpenCodeChatSSEService-error:", e);
            aiChatMessageVo.setContent(e.getMessage());
            aiChatMessageVo.setError(true);
            AIMsssageHelper.writedata(
                    AIMsssageHelper.buildErrorMsg(CBIErrorEnum.CHAT_INTERFACE_ERROR, aiChatMessageVo), printWriter);
            obs.markException(e);
        } finally {
            // 会话空闲时结束帧已作为事件帧发出
            if (outcome != SseObservation.Result.SUCCESS) {
                // A paused, failed or cut-off turn still ends with a finish frame after its last
                // frame.
                AIMsssageHelper.writedata(AIMsssageHelper.buildFinishMsg(aiChatMessageVo), printWriter);
            }
            obs.markFinish();
            if (eventStream != null) {
                // Closes the event stream even when the loop stopped reading after an outcome.
                eventStream.disconnect();
            }
            obs.markCloseDone();
            obs.emit();
            // Always last, so the consumer of the iterator stops only after every frame and the
            // observation are written.
            iterator.finish();
        }
    }

    /**
     * 处理一个事件：其他会话的事件忽略；本会话的事件转成前端帧（可能没有），交给观测器后写出。
     *
     * @return 本轮的结果；未结束时为 null
     */
    private SseObservation.Result onEvent(JSONObject event, AiChatMessageVO aiChatMessageVo, SseObservation obs,
                                          SSEPrintWriter printWriter) {
        String type = event.getString("type");
        JSONObject properties = event.getJSONObject("properties");
        String sessionId = properties == null ? null : properties.getString("sessionID");
        // An event without a sessionID is handled as belonging to this session; only a differing
        // id is skipped. Skipped events never reach the observer.
        if (sessionId != null && !sessionId.equals(aiChatMessageVo.getSessionId())) {
            return null;
        }
        JSONObject part = properties == null ? null : properties.getJSONObject("part");
        JSONObject partState = part == null ? null : part.getJSONObject("state");
        JSONObject status = properties == null ? null : properties.getJSONObject("status");
        AiChatResponseVO frame = null;
        SseObservation.Result outcome = null;
        if ("message.part.delta".equals(type) && "text".equals(properties.getString("field"))) {
            // Each text frame carries only this delta, not the accumulated text, so the client
            // must append the deltas.
            aiChatMessageVo.setContent(properties.getString("delta"));
            frame = AIMsssageHelper.buildSuccessMsg(aiChatMessageVo);
        } else if ("message.part.updated".equals(type) && part != null && "question".equals(part.getString("tool"))
                && partState != null && "running".equals(partState.getString("status"))) {
            // A running question tool pauses the turn. The frame is JSON with bizType,
            // allowUserInput true and the tool's input as data, and the loop in run stops reading.
            JSONObject clarifying = new JSONObject();
            clarifying.put("bizType", AgentAiMsgBizTypeEnum.CLARIFYING_NODE.getType());
            clarifying.put("allowUserInput", true);
            clarifying.put("data", partState.get("input"));
            // JSON applies to this frame only; the type is reset to TEXT at the end of the method.
            aiChatMessageVo.setContentType(GPTMessageContentTypeEnum.JSON.getType());
            aiChatMessageVo.setContent(clarifying.toJSONString());
            frame = AIMsssageHelper.buildSuccessMsg(aiChatMessageVo);
            outcome = SseObservation.Result.FOLLOW_UP_PAUSE;
        } else if ("session.error".equals(type)) {
            JSONObject error = properties.getJSONObject("error");
            JSONObject errorData = error == null ? null : error.getJSONObject("data");
            // Prefers error.data.message, then error.message. When both are missing, the enum's
            // default message goes into the frame, while the VO content stays null.
            String message = errorData != null && errorData.getString("message") != null ? errorData.getString("message")
                    : error != null ? error.getString("message") : null;
            aiChatMessageVo.setContent(message);
            aiChatMessageVo.setError(true);
            frame = AIMsssageHelper.buildErrorMsg(CBIErrorEnum.CHAT_AGENT_CALL_BACK_ERROR.getErrorCode(),
                    message != null ? message : CBIErrorEnum.CHAT_AGENT_CALL_BACK_ERROR.getMessage(), aiChatMessageVo);
            outcome = SseObservation.Result.EXCEPTION;
        } else if ("session.idle".equals(type) || ("session.status".equals(type) && status != null
                && "idle".equals(status.getString("type")))) {
            // Either session.idle or a session.status whose type is idle ends the turn. The finish
            // frame goes out here, so run skips its own.
            frame = AIMsssageHelper.buildFinishMsg(aiChatMessageVo);
            outcome = SseObservation.Result.SUCCESS;
        }
        // Frames are filtered and serialized at once, so later changes to the shared VO do not
        // alter them. The observer gets a parsed copy, or null when the event produced no frame.
        String text = frame == null ? null : AIMsssageHelper.filterFields(frame);
        obs.onEvent(type, event, text == null ? null : JSONObject.parseObject(text), System.currentTimeMillis());
        if (text != null) {
            AIMsssageHelper.writedata(text, printWriter);
        }
        // Runs after every event, including ignored kinds, so the next frame is text unless it is
        // a question.
        aiChatMessageVo.setContentType(GPTMessageContentTypeEnum.TEXT.getType());
        return outcome;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        // Only configures the connection; nothing is sent until a stream or the response code is
        // requested.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        return connection;
    }

    /**
     * 提交 JSON，返回应答正文；非 2xx 应答抛出 IOException。
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = open(url, "POST");
        // A POST waits for its reply no longer than the connect timeout.
        connection.setReadTimeout(CONNECT_TIMEOUT_MS);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // Integer division checks the status class: 201 gives 2 and passes, while 404 gives 4 and
        // throws.
        if (code / 100 != 2) {
            throw new IOException("agent server answered " + code + " to " + url);
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body a single token; an empty body returns "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } finally {
            // Disconnects after the body is read, whether or not reading succeeded.
            connection.disconnect();
        }
    }
}
