/*
 * Collects timing and event statistics for one streamed question-answering request and writes them
 * as single-line log records. The caller stamps phases (request in, list stream, prompt, finish,
 * close), passes each stream event to onEvent, and finally calls emit, which writes slow-threshold
 * lines and then one summary line. onEvent updates the shared counters, gap maxima and retry, tool
 * and text statistics, and may write periodic in-flight lines. Every timestamp field starts at 0,
 * meaning unset, and diff turns any unset or reversed pair into -1. When observation is disabled,
 * create returns the shared NOOP instance, whose mutators do nothing.
 */
package kd.bos.mservice.abi.ai.harness;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * 问数 SSE 链路观测器。
 * <p>
 * 每个请求创建一个实例，在处理流程中逐步打点，
 * 请求结束时调用 emit() 输出汇总日志（带[问数SSE观测]前缀，方便排查）。
 * <p>
 * 系统属性配置：
 * <ul>
 *   <li>abi.ai.sse.observe.enabled — 是否启用观测，默认 true</li>
 *   <li>abi.ai.sse.observe.stage.enabled — 是否输出阶段日志，默认 false</li>
 *   <li>abi.ai.sse.observe.inflight.enabled — 是否输出进行中日志，默认 true</li>
 *   <li>abi.ai.sse.observe.inflight.firstMs — 首条进行中日志延迟，默认 60000</li>
 *   <li>abi.ai.sse.observe.inflight.intervalMs — 进行中日志间隔，默认 60000</li>
 *   <li>abi.ai.sse.observe.slow.serverTtftMs — 服务端首文本等待慢阈值，默认 30000</li>
 *   <li>abi.ai.sse.observe.slow.firstBusinessMs — 首业务事件等待慢阈值，默认 30000</li>
 *   <li>abi.ai.sse.observe.slow.maxEventGapMs — 事件间隔慢阈值，默认 60000</li>
 *   <li>abi.ai.sse.observe.slow.toolDurationMs — 工具耗时慢阈值，默认 30000</li>
 *   <li>abi.ai.sse.observe.slow.sseTotalMs — SSE总耗时慢阈值，默认 300000</li>
 * </ul>
 * <p>
 * 服务端首文本等待 serverTtftMs 语义：
 * <pre>
 * tFirstText - tAfterPrompt
 * </pre>
 */
public class SseObservation {

    // ==================== 系统属性 key ====================

    public static final String KEY_ENABLED = "abi.ai.sse.observe.enabled";
    /**
     * Keys are read through SystemPropertyUtil when needed: the enable key in create, the stage
     * key on every emitStage call, the in-flight keys once in the constructor, and the slow keys
     * on each emit.
     */
    public static final String KEY_STAGE_ENABLED = "abi.ai.sse.observe.stage.enabled";
    public static final String KEY_INFLIGHT_ENABLED = "abi.ai.sse.observe.inflight.enabled";
    public static final String KEY_INFLIGHT_FIRST_MS = "abi.ai.sse.observe.inflight.firstMs";
    public static final String KEY_INFLIGHT_INTERVAL_MS = "abi.ai.sse.observe.inflight.intervalMs";
    public static final String KEY_SLOW_SERVER_TTFT_MS = "abi.ai.sse.observe.slow.serverTtftMs";
    public static final String KEY_SLOW_FIRST_BUSINESS_MS = "abi.ai.sse.observe.slow.firstBusinessMs";
    public static final String KEY_SLOW_MAX_EVENT_GAP_MS = "abi.ai.sse.observe.slow.maxEventGapMs";
    public static final String KEY_SLOW_TOOL_DURATION_MS = "abi.ai.sse.observe.slow.toolDurationMs";
    public static final String KEY_SLOW_SSE_TOTAL_MS = "abi.ai.sse.observe.slow.sseTotalMs";

    /**
     * Slow thresholds in milliseconds. A metric is reported only when it is strictly greater, so
     * an unmeasured -1 never trips a non-negative threshold.
     */
    private static final int DEFAULT_SLOW_SERVER_TTFT_MS = 30000;

    private static final int DEFAULT_SLOW_FIRST_BUSINESS_MS = 30000;

    /**
     * This threshold also applies to the largest business-event gap and the largest retry delay,
     * not only to the raw event gap.
     */
    private static final int DEFAULT_SLOW_MAX_EVENT_GAP_MS = 60000;

    private static final int DEFAULT_SLOW_TOOL_DURATION_MS = 30000;

    private static final int DEFAULT_SLOW_SSE_TOTAL_MS = 300000;

    private static final boolean DEFAULT_ENABLED = true;

    private static final boolean DEFAULT_STAGE_ENABLED = false;

    private static final boolean DEFAULT_INFLIGHT_ENABLED = true;

    /**
     * In-flight lines begin once the elapsed time since request entry reaches this value, and then
     * repeat at most once per interval.
     */
    private static final int DEFAULT_INFLIGHT_FIRST_MS = 60000;

    private static final int DEFAULT_INFLIGHT_INTERVAL_MS = 60000;

    /**
     * Stage, in-flight, summary and observation-error lines all share this prefix, so one search
     * finds them. Slow lines use SLOW_PREFIX instead.
     */
    private static final String SUMMARY_PREFIX = "[问数SSE观测]";

    private static final String SLOW_PREFIX = "[问数SSE慢请求]";

    /**
     * Event types compared in the onEvent handlers. Any type starting with server. is a server
     * event, not a business event.
     */
    private static final String EVENT_SERVER_CONNECTED = "server.connected";

    private static final String EVENT_SESSION_STATUS = "session.status";

    private static final String EVENT_SESSION_ERROR = "session.error";

    private static final String EVENT_MESSAGE_PART_UPDATED = "message.part.updated";

    private static final String EVENT_MESSAGE_PART_DELTA = "message.part.delta";

    /**
     * A part whose tool has this name and whose state status is running marks a follow-up pause.
     */
    private static final String TOOL_QUESTION = "question";

    private static final String STATUS_RUNNING = "running";

    private static final String STATUS_COMPLETED = "completed";

    private static final String STATUS_ERROR = "error";

    /**
     * Outcome printed in the summary through getText. emitSummary treats a null result as
     * STREAM_END.
     */
    public enum Result {
        /**
         * 正常完成（isFinish=true）。
         */
        SUCCESS("成功"),

        /**
         * 命中 question 工具，本轮暂停。
         */
        FOLLOW_UP_PAUSE("追问暂停"),

        /**
         * 观测结束但未收到 finish/question。
         */
        STREAM_END("流结束"),

        /**
         * 链路异常。
         */
        EXCEPTION("异常");

        private final String text;

        Result(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Identity fields are fixed at construction and appear on every log line. A missing requestId
     * is replaced by a generated one, so lines of one request can still be grouped.
     */
    private final String requestId;

    private final String sessionId;

    private final String topicId;

    /**
     * Read once per instance, so changing the in-flight properties affects only observers created
     * afterwards.
     */
    private final boolean inflightEnabled;

    private final int inflightFirstMs;

    private final int inflightIntervalMs;

    /**
     * Phase timestamps in epoch milliseconds. A value of 0 means the phase was not reached, and
     * diff then reports -1.
     */
    private long tRequestIn;

    private long tParseDone;

    private long tBeforeListStream;

    private long tAfterListStream;

    private long tBeforePrompt;

    private long tAfterPrompt;

    /**
     * These take the caller's now from onEvent, while tRequestIn comes from now(). Their
     * differences are meaningful only when the caller uses the same epoch-millisecond clock.
     */
    private long tFirstEvent;

    private long tFirstBusiness;

    private long tFirstText;

    private long tFinish;

    private long tCloseDone;

    /**
     * Time of the last in-flight line. It stays 0 until the first one, which lets that line skip
     * the interval check.
     */
    private long tLastInflightLog;

    /**
     * eventCount includes heartbeats and other server events. businessEventCount counts only
     * events with a non-empty type outside the server. prefix.
     */
    private long eventCount;

    private long heartbeatCount;

    private long businessEventCount;

    private long toolCallCount;

    private long toolErrorCount;

    /**
     * Largest gap between consecutive events of any kind. It stays 0 until a second event arrives.
     */
    private long maxEventGapMs;

    private long maxBusinessGapMs;

    /**
     * Elapsed time since request entry at the end of the largest business gap. It is -1 until such
     * a gap is recorded, or when tRequestIn was never set.
     */
    private long maxBusinessGapAtMs = -1L;

    /**
     * A value of -1 means no tool part has carried a usable start and end time.
     */
    private long maxToolDurationMs = -1L;

    /**
     * answerDeltaChars sums the lengths of all text deltas. maxTextPartChars keeps only the
     * longest single text part seen in an update event.
     */
    private long answerDeltaChars;

    private long maxTextPartChars;

    private String lastEventType = "";

    private String lastToolName = "";

    private String lastToolErrorName = "";

    private String lastToolErrorSummary = "";

    private String maxToolName = "";

    /**
     * These describe the business event just before the largest gap. They are copied from the
     * lastBusiness fields before those fields are overwritten.
     */
    private String maxBusinessGapAfterEvent = "";

    private String maxBusinessGapAfterTool = "";

    private String maxBusinessGapAfterStatus = "";

    /**
     * Latest non-empty status type from a session.status event that matches this session.
     */
    private String finalOpenCodeStatus = "";

    private String lastServerEventType = "";

    /**
     * Set on server.connected and never cleared.
     */
    private boolean serverConnected;

    private boolean promptSubmitted;

    /**
     * Tool ids already counted, one set per terminal status, so repeated updates of the same tool
     * part count once. A tool that reports both statuses lands in both sets.
     */
    private final Set<String> completedToolIds = new HashSet<>();

    private final Set<String> failedToolIds = new HashSet<>();

    private long retryCount;

    /**
     * A value of -1 means no retry attempt or no known delay yet.
     */
    private int lastRetryAttempt = -1;

    private long lastRetryDelayMs = -1L;

    private long maxRetryDelayMs = -1L;

    private String lastRetryReason = "";

    /**
     * Last retry reason printed on an in-flight line, kept so an unchanged reason is not printed
     * again.
     */
    private String lastInflightRetryReason = "";

    /**
     * Event times from onEvent. They stay 0 until the first event, which keeps that event out of
     * the gap maxima.
     */
    private long lastEventAt;

    private long lastBusinessEventAt;

    private String lastBusinessEventType = "";

    private String lastBusinessToolName = "";

    private String lastBusinessStatusType = "";

    private Result result;

    private String exceptionType = "";

    private String exceptionSummary = "";

    private String providerStatusCode = "";

    private String providerErrorName = "";

    private String providerErrorMessage = "";

    private String providerEventId = "";

    /**
     * Counts failures swallowed inside onEvent and emit. It appears on summary and in-flight lines
     * and throttles the warning logs.
     */
    private long observeErrorCount;

    /**
     * Shared do-nothing observer returned by create. It is built with the private constructor, so
     * its getters report -1 durations and an empty requestId.
     */
    public static final SseObservation NOOP = new NoopSseObservation();

    /**
     * 创建观测器实例。
     *
     * @param params 请求参数，读取 requestId / sessionId / topicId
     * @return 观测器实例；观测关闭时返回空观测
     */
    public static SseObservation create(JSONObject params) {
        // Any failure while reading properties or params falls back to NOOP, so callers never need
        // a null check. The error count passed is 1, so this warning is always logged.
        try {
            return isEnabled() ? new SseObservation(params) : NOOP;
        } catch (Exception e) {
            safeLogObserveError("create", e, 1L);
            return NOOP;
        }
    }

    /**
     * 构造观测器。
     */
    public SseObservation(JSONObject params) {
        // A null params, or an empty session id, makes isCurrentSession always false and
        // isCurrentSessionOrUnknown always true.
        String rawRequestId = params == null ? null : params.getString("requestId");
        // The fallback form is obs_ followed by the first 8 characters of a random UUID string.
        this.requestId = rawRequestId == null || rawRequestId.isEmpty() ? "obs_" + UUID.randomUUID().toString().substring(0, 8) : rawRequestId;
        this.sessionId = params == null ? "" : nullToEmpty(params.getString("sessionId"));
        this.topicId = params == null ? "" : nullToEmpty(params.getString("topicId"));
        this.inflightEnabled = SystemPropertyUtil.getBoolean(KEY_INFLIGHT_ENABLED, DEFAULT_INFLIGHT_ENABLED);
        this.inflightFirstMs = SystemPropertyUtil.getInt(KEY_INFLIGHT_FIRST_MS, DEFAULT_INFLIGHT_FIRST_MS);
        // The interval is floored at 1000 ms, so a configured 200 becomes 1000. inflightFirstMs
        // has no floor.
        this.inflightIntervalMs = Math.max(1000, SystemPropertyUtil.getInt(KEY_INFLIGHT_INTERVAL_MS, DEFAULT_INFLIGHT_INTERVAL_MS));
    }

    /**
     * Used only by NoopSseObservation. It reads no properties and turns in-flight logging off.
     */
    private SseObservation() {
        this.requestId = "";
        this.sessionId = "";
        this.topicId = "";
        this.inflightEnabled = false;
        this.inflightFirstMs = DEFAULT_INFLIGHT_FIRST_MS;
        this.inflightIntervalMs = DEFAULT_INFLIGHT_INTERVAL_MS;
    }

    // ==================== 耗时阶段打点 ====================

    /**
     * 请求进入。
     */
    public void markRequestIn() {
        // Every elapsed and first-something duration is measured from this stamp, so all of them
        // read -1 if this method is never called. The stamp is set before emitStage so the stage
        // line can show elapsedMs.
        this.tRequestIn = now();
        emitStage("请求进入");
    }

    /**
     * JSON 解析完成。
     */
    public void markParseDone() {
        this.tParseDone = now();
    }

    /**
     * 调用 listStream 之前。
     */
    public void markBeforeListStream() {
        this.tBeforeListStream = now();
    }

    /**
     * 调用 listStream 之后。
     */
    public void markAfterListStream() {
        this.tAfterListStream = now();
        // listStreamMs is -1 unless markBeforeListStream ran first.
        emitStage("listStream完成", "listStreamMs=" + listStreamMs());
    }

    /**
     * 调用 prompt 之前。
     */
    public void markBeforePrompt() {
        this.tBeforePrompt = now();
    }

    /**
     * 调用 prompt 之后。
     */
    public void markAfterPrompt() {
        this.tAfterPrompt = now();
        // This stamp is also the start of serverTtftMs, so calling it late shrinks the measured
        // server wait.
        this.promptSubmitted = true;
        emitStage("prompt提交完成", "promptSubmitMs=" + promptSubmitMs());
    }

    /**
     * 标记 SSE 编排流程结束。
     */
    public void markFinish() {
        // Only the first call counts, so a duplicate call does not stretch sseTotalMs or shift
        // closeMs.
        if (this.tFinish == 0L) {
            this.tFinish = now();
        }
    }

    /**
     * 链路关闭完成。
     */
    public void markCloseDone() {
        // closeMs is measured from tFinish, so it reads -1 unless markFinish ran before this.
        this.tCloseDone = now();
    }

    /**
     * 标记正常完成。
     */
    public void markSuccess() {
        // This and the other result setters overwrite any result, including one set by onEvent.
        // The last call wins.
        this.result = Result.SUCCESS;
    }

    /**
     * 标记命中 question 追问暂停。
     */
    public void markFollowUpPause() {
        this.result = Result.FOLLOW_UP_PAUSE;
    }

    /**
     * 标记流正常结束且未命中 finish/question。
     */
    public void markStreamEnd() {
        this.result = Result.STREAM_END;
    }

    /**
     * 标记异常。
     *
     * @param t 异常对象
     */
    public void markException(Throwable t) {
        // With a null t the result still becomes EXCEPTION, but type and summary keep their
        // previous values, which are empty unless a session.error was seen.
        this.result = Result.EXCEPTION;
        if (t != null) {
            this.exceptionType = t.getClass().getSimpleName();
            String msg = t.getMessage();
            // The message is cut to 200 characters. Newlines are replaced later by sanitize when
            // the summary is built.
            this.exceptionSummary = msg == null ? "" : msg.length() > 200 ? msg.substring(0, 200) : msg;
        }
    }

    /**
     * 记录一个事件，汇总计数器并累计文本统计。
     * <p>
     * 从 adaptedMessage 中读取 isFinish 判定 Result。
     * 任何异常内部吞掉，不影响主链路。
     *
     * @param eventType 事件类型
     * @param payload 原始事件载荷
     * @param adaptedMessage 适配后的消息
     * @param now 当前时间戳（毫秒）
     */
    public void onEvent(String eventType, JSONObject payload, JSONObject adaptedMessage, long now) {
        // Never throws. Any failure is counted in observeErrorCount and logged with throttling,
        // and the event stays recorded up to the failing step.
        try {
            doOnEvent(eventType, payload, adaptedMessage, now);
        } catch (Exception e) {
            recordObserveError("onEvent", e);
        }
    }

    private void doOnEvent(String eventType, JSONObject payload, JSONObject adaptedMessage, long now) {
        // Counting and the three observe calls run for every event, before the heartbeat and
        // business filters, so server events still update connection, status and result.
        this.eventCount++;
        this.lastEventType = eventType == null ? "" : eventType;

        observeServerEvent(eventType);
        observeSessionStatus(eventType, payload, now);
        observeResult(eventType, payload, adaptedMessage);

        // Recorded for any event type, heartbeats included. firstEventMs is -1 when tRequestIn was
        // never set.
        if (this.tFirstEvent == 0L) {
            this.tFirstEvent = now;
            emitStage("首事件", "eventType=" + nullToEmpty(eventType) + " firstEventMs=" + firstEventMs());
        }

        // Skipped for the first event because lastEventAt is still 0. Example: events at 1000,
        // 1400 and 3400 give gaps of 400 and 2000, so maxEventGapMs ends at 2000.
        if (this.lastEventAt > 0L) {
            long gap = now - this.lastEventAt;
            if (gap > maxEventGapMs) {
                maxEventGapMs = gap;
            }
        }
        // Gap to the previous event, shown on the in-flight line. It is -1 on the first event and
        // is computed before lastEventAt moves.
        long currentEventGapMs = lastEventAt > 0L ? now - lastEventAt : -1L;
        this.lastEventAt = now;

        // Heartbeats and other non-business events stop here after the in-flight check, so they
        // never touch business gaps, text or tool statistics.
        if ("server.heartbeat".equals(eventType)) {
            this.heartbeatCount++;
            emitInflightIfDue(now, currentEventGapMs);
            return;
        }
        if (!isBusinessEvent(eventType)) {
            emitInflightIfDue(now, currentEventGapMs);
            return;
        }

        this.businessEventCount++;
        if (this.tFirstBusiness == 0L) {
            this.tFirstBusiness = now;
            emitStage("首业务事件", "eventType=" + nullToEmpty(eventType) + " firstBusinessMs=" + firstBusinessMs());
        }
        // The after fields name the business event that came before the silence, because the
        // lastBusiness fields are updated only below. Example: a tool event at 2000 then a text
        // event at 50000 records a 48000 gap, with afterTool naming that tool.
        if (this.lastBusinessEventAt > 0L) {
            long gap = now - this.lastBusinessEventAt;
            if (gap > maxBusinessGapMs) {
                maxBusinessGapMs = gap;
                maxBusinessGapAtMs = diff(tRequestIn, now);
                maxBusinessGapAfterEvent = lastBusinessEventType;
                maxBusinessGapAfterTool = lastBusinessToolName;
                maxBusinessGapAfterStatus = lastBusinessStatusType;
            }
        }

        accumulateTextAndTool(eventType, payload, now);
        this.lastBusinessEventAt = now;
        this.lastBusinessEventType = nullToEmpty(eventType);
        // Tool name and status are empty for events without a part or a status, so a later gap can
        // show an empty afterTool.
        this.lastBusinessToolName = extractEventToolName(payload);
        this.lastBusinessStatusType = extractEventStatusType(payload);
        emitInflightIfDue(now, currentEventGapMs);
    }

    private void observeServerEvent(String eventType) {
        // Every server.* type, heartbeat included, becomes lastServerEventType.
        if (eventType == null || !eventType.startsWith("server.")) {
            return;
        }
        this.lastServerEventType = eventType;
        if (EVENT_SERVER_CONNECTED.equals(eventType)) {
            this.serverConnected = true;
        }
    }

    private void observeSessionStatus(String eventType, JSONObject payload, long now) {
        if (!EVENT_SESSION_STATUS.equals(eventType)) {
            return;
        }
        // Status from another session is ignored. An event without a session id, or an observer
        // without one, is accepted.
        if (!isCurrentSessionOrUnknown(payload)) {
            return;
        }
        JSONObject status = extractSessionStatus(payload);
        if (status == null) {
            return;
        }
        String statusType = status.getString("type");
        if (statusType != null && !statusType.isEmpty()) {
            this.finalOpenCodeStatus = statusType;
        }
        // Only retry statuses feed the retry statistics. Other types only update
        // finalOpenCodeStatus.
        if (!"retry".equals(statusType)) {
            return;
        }
        // attempt reads as 0 when absent. next is an absolute epoch-millisecond time, so the delay
        // is next minus now, floored at 0. For example, next 10000 at now 7500 gives 2500. Without
        // next the delay of this retry is unknown, -1.
        this.retryCount++;
        this.lastRetryAttempt = status.getIntValue("attempt");
        this.lastRetryReason = limitText(status.getString("message"), 200);
        // Reset on each retry, so a retry without next shows -1 instead of the previous delay.
        // maxRetryDelayMs keeps its peak.
        this.lastRetryDelayMs = -1L;
        Long next = status.getLong("next");
        if (next != null && next > 0L) {
            long delay = Math.max(0L, next - now);
            this.lastRetryDelayMs = delay;
            if (delay > maxRetryDelayMs) {
                maxRetryDelayMs = delay;
            }
        }
    }

    private void observeResult(String eventType, JSONObject payload, JSONObject adaptedMessage) {
        // Once EXCEPTION is set, later events cannot change the result. Only the public mark
        // methods can.
        if (this.result == Result.EXCEPTION) {
            return;
        }
        // Checked before isFinished, so a session.error event counts as an exception even if its
        // adapted message says finished.
        if (EVENT_SESSION_ERROR.equals(eventType)) {
            observeSessionError(payload);
            return;
        }
        // A finish overrides an earlier FOLLOW_UP_PAUSE or STREAM_END. A question sets the result
        // only when none is set yet.
        if (isFinished(adaptedMessage)) {
            this.result = Result.SUCCESS;
            return;
        }
        if (this.result == null && isQuestionWaiting(eventType, payload)) {
            this.result = Result.FOLLOW_UP_PAUSE;
        }
    }

    private void observeSessionError(JSONObject payload) {
        this.result = Result.EXCEPTION;
        // Reads payload.properties.error. Without it, fixed labels are used and the provider
        // fields keep their previous values.
        JSONObject error = Optional.ofNullable(payload).map(m -> m.getJSONObject("properties")).map(m -> m.getJSONObject("error")).orElse(null);
        if (error == null) {
            this.exceptionType = "SessionError";
            this.exceptionSummary = EVENT_SESSION_ERROR;
            return;
        }
        JSONObject data = error.getJSONObject("data");
        // The name prefers name over type, and the message prefers data.message over
        // error.message. Each is sanitized and cut to 200 characters, and is empty when absent.
        this.providerErrorName = limitText(firstNonEmpty(error.getString("name"), error.getString("type")), 200);
        this.providerStatusCode = readStatusCode(error, data);
        this.providerErrorMessage = limitText(firstNonEmpty(data == null ? null : data.getString("message"), error.getString("message")), 200);
        this.providerEventId = extractEventId(data == null ? null : data.getString("responseBody"));
        // exceptionType and exceptionSummary fall back to fixed labels when the provider gave
        // none.
        this.exceptionType = firstNonEmpty(this.providerErrorName, "SessionError");
        this.exceptionSummary = firstNonEmpty(this.providerErrorMessage, EVENT_SESSION_ERROR);
    }

    /**
     * data.statusCode wins over error.statusCode. Any value type becomes text, so a numeric 503
     * becomes the string 503, and absence gives an empty string.
     */
    private static String readStatusCode(JSONObject error, JSONObject data) {
        Object statusCode = data == null ? null : data.get("statusCode");
        if (statusCode == null && error != null) {
            statusCode = error.get("statusCode");
        }
        return statusCode == null ? "" : String.valueOf(statusCode);
    }

    /**
     * Takes the text after the event_id: marker up to -->, otherwise to the next newline,
     * otherwise to the end. Example: a body ending in event_id: ab12 --> yields ab12 after
     * trimming.
     */
    private static String extractEventId(String responseBody) {
        if (responseBody == null || responseBody.isEmpty()) {
            return "";
        }
        String marker = "event_id:";
        int start = responseBody.indexOf(marker);
        if (start < 0) {
            return "";
        }
        start += marker.length();
        int end = responseBody.indexOf("-->", start);
        if (end < 0) {
            end = responseBody.indexOf('\n', start);
        }
        if (end < 0) {
            end = responseBody.length();
        }
        return limitText(responseBody.substring(start, end).trim(), 200);
    }

    /**
     * getBooleanValue reads a missing isFinish as false, so only an explicit true counts.
     */
    private boolean isFinished(JSONObject adaptedMessage) {
        JSONObject messageContent = Optional.ofNullable(adaptedMessage).map(m -> m.getJSONObject("messageContent")).orElse(null);
        return messageContent != null && messageContent.getBooleanValue("isFinish");
    }

    private boolean isQuestionWaiting(String eventType, JSONObject payload) {
        if (!EVENT_MESSAGE_PART_UPDATED.equals(eventType)) {
            return false;
        }
        // This match is strict: unlike session status handling, an observer without a sessionId
        // never detects a question pause.
        if (!isCurrentSession(payload)) {
            return false;
        }
        // A missing part becomes an empty JSONObject, so the lookups below return null instead of
        // throwing.
        JSONObject part = Optional.ofNullable(payload).map(m -> m.getJSONObject("properties")).map(m -> m.getJSONObject("part")).orElse(new JSONObject());
        String status = Optional.ofNullable(part.getJSONObject("state")).map(m -> m.getString("status")).orElse(null);
        return TOOL_QUESTION.equals(part.getString("tool")) && STATUS_RUNNING.equals(status);
    }

    private boolean isCurrentSession(JSONObject payload) {
        String eventSessionId = extractSessionId(payload);
        return !sessionId.isEmpty() && sessionId.equals(eventSessionId);
    }

    private boolean isCurrentSessionOrUnknown(JSONObject payload) {
        String eventSessionId = extractSessionId(payload);
        return sessionId.isEmpty() || eventSessionId == null || sessionId.equals(eventSessionId);
    }

    /**
     * sessionID is checked before sessionId. The result is null when neither is present or there
     * is no properties object.
     */
    private String extractSessionId(JSONObject payload) {
        JSONObject properties = payload == null ? null : payload.getJSONObject("properties");
        if (properties == null) {
            return null;
        }
        String sid = properties.getString("sessionID");
        if (sid != null) {
            return sid;
        }
        return properties.getString("sessionId");
    }

    private JSONObject extractSessionStatus(JSONObject payload) {
        return Optional.ofNullable(payload).map(m -> m.getJSONObject("properties")).map(m -> m.getJSONObject("status")).orElse(null);
    }

    private JSONObject extractPart(JSONObject payload) {
        return Optional.ofNullable(payload).map(m -> m.getJSONObject("properties")).map(m -> m.getJSONObject("part")).orElse(null);
    }

    private String extractEventToolName(JSONObject payload) {
        JSONObject part = extractPart(payload);
        if (part == null) {
            return "";
        }
        return nullToEmpty(part.getString("tool"));
    }

    /**
     * A session status type takes precedence. Otherwise the part's state status is used, and the
     * result is empty when neither exists.
     */
    private String extractEventStatusType(JSONObject payload) {
        JSONObject sessionStatus = extractSessionStatus(payload);
        if (sessionStatus != null) {
            return nullToEmpty(sessionStatus.getString("type"));
        }
        JSONObject part = extractPart(payload);
        if (part == null) {
            return "";
        }
        return Optional.ofNullable(part.getJSONObject("state")).map(m -> nullToEmpty(m.getString("status"))).orElse("");
    }

    // ==================== 内部统计 ====================

    private void accumulateTextAndTool(String eventType, JSONObject payload, long now) {
        // Only text deltas and part updates contribute. Every other event type returns with no
        // effect.
        if (payload == null) {
            return;
        }
        if (EVENT_MESSAGE_PART_DELTA.equals(eventType)) {
            JSONObject properties = payload.getJSONObject("properties");
            // Only deltas whose field is text count. An empty delta neither sets the first-text
            // time nor adds characters.
            if (properties != null && "text".equals(properties.getString("field"))) {
                String delta = properties.getString("delta");
                if (delta != null && !delta.isEmpty()) {
                    markFirstText(now, delta.length(), eventType);
                    this.answerDeltaChars += delta.length();
                }
            }
            return;
        }
        if (!EVENT_MESSAGE_PART_UPDATED.equals(eventType)) {
            return;
        }
        JSONObject part = extractPart(payload);
        if (part == null) {
            return;
        }
        String partType = part.getString("type");
        // Update events count toward first text and the longest part but not toward
        // answerDeltaChars, so the two text figures never overlap.
        if ("text".equals(partType)) {
            String text = part.getString("text");
            if (text != null && !text.isEmpty()) {
                markFirstText(now, text.length(), eventType);
                if (text.length() > maxTextPartChars) {
                    maxTextPartChars = text.length();
                }
            }
            return;
        }
        // Only completed and error statuses are counted. Running or other states pass through with
        // no effect here.
        if ("tool".equals(partType)) {
            String status = Optional.ofNullable(part.getJSONObject("state")).map(m -> m.getString("status")).orElse(null);
            if (STATUS_COMPLETED.equals(status)) {
                String toolId = extractToolId(payload, part);
                // add returns false for an id already seen, so a repeated completed update for the
                // same tool is ignored entirely, duration included.
                if (!completedToolIds.add(toolId)) {
                    return;
                }
                toolCallCount++;
                String toolName = part.getString("tool");
                // lastToolName keeps its previous value when the completed part has no tool name.
                if (toolName != null && !toolName.isEmpty()) {
                    this.lastToolName = toolName;
                }
                observeToolDuration(part, toolName);
                return;
            }
            if (STATUS_ERROR.equals(status)) {
                String toolId = extractToolId(payload, part);
                if (!failedToolIds.add(toolId)) {
                    return;
                }
                toolErrorCount++;
                String toolName = nullToEmpty(part.getString("tool"));
                this.lastToolErrorName = toolName;
                // The error text comes from state.error, sanitized and cut to 200 characters.
                this.lastToolErrorSummary = limitText(extractToolError(part), 200);
                observeToolDuration(part, toolName);
            }
        }
    }

    /**
     * Shared by completed and failed tools, so the slowest tool may be one that failed.
     */
    private void observeToolDuration(JSONObject part, String toolName) {
        JSONObject time = Optional.ofNullable(part.getJSONObject("state")).map(m -> m.getJSONObject("time")).orElse(null);
        if (time == null) {
            return;
        }
        Long start = time.getLong("start");
        Long end = time.getLong("end");
        // Skipped when either bound is missing or end comes before start. Example: start 1000 and
        // end 4500 give 3500. On a tie the earlier tool keeps the name, because the test is
        // strict.
        if (start == null || end == null || end < start) {
            return;
        }
        long duration = end - start;
        if (duration > maxToolDurationMs) {
            maxToolDurationMs = duration;
            maxToolName = nullToEmpty(toolName);
        }
    }

    private String extractToolError(JSONObject part) {
        return Optional.ofNullable(part.getJSONObject("state")).map(m -> m.getString("error")).orElse("");
    }

    /**
     * Null, empty and server.* types are not business events.
     */
    private boolean isBusinessEvent(String eventType) {
        return eventType != null && !eventType.isEmpty() && !eventType.startsWith("server.");
    }

    private String extractToolId(JSONObject payload, JSONObject part) {
        JSONObject properties = payload == null ? null : payload.getJSONObject("properties");
        // Takes the first non-empty id, trying the part's own id fields before the
        // properties-level ones.
        String id = firstNonEmpty(part.getString("id"), part.getString("callId"), part.getString("callID"), part.getString("toolCallId"), part.getString("tool_call_id"), part.getString("partID"), properties == null ? null : properties.getString("partID"), properties == null ? null : properties.getString("callId"), properties == null ? null : properties.getString("callID"), properties == null ? null : properties.getString("toolCallId"), properties == null ? null : properties.getString("tool_call_id"));
        if (id != null) {
            return id;
        }
        // Without any id, the key is the tool name plus a hex hash of the part's JSON. Identical
        // repeated snapshots collapse to one key, while any change in content gives a new key and
        // is counted again.
        String toolName = nullToEmpty(part.getString("tool"));
        return toolName + "#" + Integer.toHexString(part.toJSONString().hashCode());
    }

    private void markFirstText(long now, int textLength, String eventType) {
        // Only the first text, from either a delta or an update, is recorded.
        if (this.tFirstText != 0L) {
            return;
        }
        this.tFirstText = now;
        // The stage line shows serverTtftMs and promptToFirstTextMs, which always hold the same
        // value.
        emitStage("首文本", "eventType=" + nullToEmpty(eventType)
                + " serverTtftMs=" + serverTtftMs()
                + " requestToFirstTextMs=" + requestToFirstTextMs()
                + " promptToFirstTextMs=" + promptToFirstTextMs()
                + " textLength=" + textLength);
    }

    // ==================== 耗时计算 ====================

    public long listStreamMs() {
        // Every duration getter goes through diff and returns -1 when a bound is missing.
        return diff(tBeforeListStream, tAfterListStream);
    }

    public long promptSubmitMs() {
        return diff(tBeforePrompt, tAfterPrompt);
    }

    public long firstEventMs() {
        return diff(tRequestIn, tFirstEvent);
    }

    public long firstBusinessMs() {
        return diff(tRequestIn, tFirstBusiness);
    }

    public long requestToFirstTextMs() {
        return diff(tRequestIn, tFirstText);
    }

    public long promptToFirstTextMs() {
        return diff(tAfterPrompt, tFirstText);
    }

    /**
     * 服务端首文本等待 = tFirstText - tAfterPrompt。
     */
    public long serverTtftMs() {
        // Returns -1 if markAfterPrompt was not called or no text arrived.
        return promptToFirstTextMs();
    }

    public long sseTotalMs() {
        // Returns -1 until markFinish has run.
        return diff(tRequestIn, tFinish);
    }

    public long closeMs() {
        return diff(tFinish, tCloseDone);
    }

    private long elapsedMs(long now) {
        return diff(tRequestIn, now);
    }

    private long lastBusinessAgeMs(long now) {
        // Age of the last business event at now. It is -1 before any business event.
        return diff(lastBusinessEventAt, now);
    }

    /**
     * Example: start 1000 and end 1350 give 350, while a bound of 0, or an end of 900, gives -1.
     * Every reported duration relies on this -1 convention.
     */
    private static long diff(long start, long end) {
        if (start == 0L || end == 0L || end < start) {
            return -1L;
        }
        return end - start;
    }

    // ==================== 日志输出 ====================

    /**
     * 输出慢阈值日志和一条汇总日志。
     * <p>
     * 所有内部阶段（slow 日志 + summary）各自独立 try-catch，
     * 失败时输出观测内部错误，不影响主链路和其他阶段的输出。
     */
    public void emit() {
        // Slow lines are written before the summary. Each block has its own catch, so one failure
        // does not suppress the other.
        try {
            emitSlowLogs();
        } catch (Exception e) {
            recordObserveError("emitSlowLogs", e);
        }
        try {
            emitSummary();
        } catch (Exception e) {
            recordObserveError("emitSummary", e);
        }
    }

    private void emitSlowLogs() {
        // Thresholds are reread on every emit, so a property change applies from the next emit.
        int slowServerTtft = SystemPropertyUtil.getInt(KEY_SLOW_SERVER_TTFT_MS, DEFAULT_SLOW_SERVER_TTFT_MS);
        int slowFirstBusiness = SystemPropertyUtil.getInt(KEY_SLOW_FIRST_BUSINESS_MS, DEFAULT_SLOW_FIRST_BUSINESS_MS);
        int slowMaxEventGap = SystemPropertyUtil.getInt(KEY_SLOW_MAX_EVENT_GAP_MS, DEFAULT_SLOW_MAX_EVENT_GAP_MS);
        int slowToolDuration = SystemPropertyUtil.getInt(KEY_SLOW_TOOL_DURATION_MS, DEFAULT_SLOW_TOOL_DURATION_MS);
        int slowSseTotal = SystemPropertyUtil.getInt(KEY_SLOW_SSE_TOTAL_MS, DEFAULT_SLOW_SSE_TOTAL_MS);
        long serverTtft = serverTtftMs();
        // An unmeasured -1 stays below any threshold of -1 or more, so phases that never happened
        // produce no slow line.
        if (serverTtft > slowServerTtft) {
            LogUtil.info(buildSlow("首文本等待", "服务端TTFTms", serverTtft, slowServerTtft));
        }
        long firstBusiness = firstBusinessMs();
        if (firstBusiness > slowFirstBusiness) {
            LogUtil.info(buildSlow("首业务事件等待", "首业务事件ms", firstBusiness, slowFirstBusiness));
        }
        if (maxEventGapMs > slowMaxEventGap) {
            LogUtil.info(buildSlow("事件间隔过大", "最大事件间隔ms", maxEventGapMs, slowMaxEventGap));
        }
        if (maxBusinessGapMs > slowMaxEventGap) {
            LogUtil.info(buildSlow("业务事件间隔过大", "最大业务事件间隔ms", maxBusinessGapMs, slowMaxEventGap)
                    + " afterEvent=" + nullToEmpty(maxBusinessGapAfterEvent)
                    + " afterTool=" + nullToEmpty(maxBusinessGapAfterTool)
                    + " afterStatus=" + nullToEmpty(maxBusinessGapAfterStatus));
        }
        // The retry delay is judged against the event-gap threshold. maxRetryDelayMs stays -1 when
        // no retry carried next.
        if (maxRetryDelayMs > slowMaxEventGap) {
            LogUtil.info(buildSlow("模型重试退避", "最大重试等待ms", maxRetryDelayMs, slowMaxEventGap)
                    + " retryCount=" + retryCount
                    + " lastRetryAttempt=" + lastRetryAttempt
                    + " lastRetryReason=" + sanitize(lastRetryReason));
        }
        if (maxToolDurationMs > slowToolDuration) {
            LogUtil.info(buildSlow("工具执行过慢", "最大工具耗时ms", maxToolDurationMs, slowToolDuration)
                    + " toolName=" + nullToEmpty(maxToolName));
        }
        long sseTotal = sseTotalMs();
        if (sseTotal > slowSseTotal) {
            LogUtil.info(buildSlow("SSE总耗时过长", "SSE总耗时ms", sseTotal, slowSseTotal));
        }
    }

    private void emitInflightIfDue(long now, long currentEventGapMs) {
        // Checks run in order: disabled, too early, then too soon after the previous line. Example
        // with defaults: events at 59000, 61000, 100000 and 125000 ms elapsed log only at 61000
        // and 125000.
        if (!inflightEnabled) {
            return;
        }
        long elapsed = elapsedMs(now);
        // When tRequestIn is unset, elapsed is -1, which stays below a non-negative
        // inflightFirstMs, so no in-flight line is written.
        if (elapsed < inflightFirstMs) {
            return;
        }
        if (tLastInflightLog > 0L && now - tLastInflightLog < inflightIntervalMs) {
            return;
        }
        this.tLastInflightLog = now;
        // The line is built only when due, because buildInflight changes the stored retry reason
        // as a side effect.
        LogUtil.info(buildInflight(now, currentEventGapMs));
    }

    /**
     * Snapshot of the counters at now. Unlike the summary, it adds currentEventGapMs and
     * lastBusinessAgeMs and omits the text totals and the exception fields.
     */
    private String buildInflight(long now, long currentEventGapMs) {
        StringBuilder sb = new StringBuilder(768);
        sb.append(SUMMARY_PREFIX).append(" 阶段=进行中")
                .append(" | 基础 requestId=").append(requestId)
                .append(" sessionId=").append(sessionId)
                .append(" topicId=").append(topicId)
                .append(" elapsedMs=").append(elapsedMs(now))
                .append(" | 状态 serverConnected=").append(serverConnected)
                .append(" promptSubmitted=").append(promptSubmitted)
                .append(" finalOpenCodeStatus=").append(nullToEmpty(finalOpenCodeStatus))
                .append(" observeErrorCount=").append(observeErrorCount)
                .append(" | 耗时 listStreamMs=").append(listStreamMs())
                .append(" promptSubmitMs=").append(promptSubmitMs())
                .append(" firstEventMs=").append(firstEventMs())
                .append(" firstBusinessMs=").append(firstBusinessMs())
                .append(" serverTtftMs=").append(serverTtftMs())
                .append(" | 事件 eventCount=").append(eventCount)
                .append(" heartbeatCount=").append(heartbeatCount)
                .append(" businessEventCount=").append(businessEventCount)
                .append(" currentEventGapMs=").append(currentEventGapMs)
                .append(" lastBusinessAgeMs=").append(lastBusinessAgeMs(now))
                .append(" maxEventGapMs=").append(maxEventGapMs)
                .append(" maxBusinessGapMs=").append(maxBusinessGapMs)
                .append(" maxBusinessGapAfterEvent=").append(nullToEmpty(maxBusinessGapAfterEvent))
                .append(" maxBusinessGapAfterTool=").append(nullToEmpty(maxBusinessGapAfterTool))
                .append(" maxBusinessGapAfterStatus=").append(nullToEmpty(maxBusinessGapAfterStatus))
                .append(" lastEventType=").append(nullToEmpty(lastEventType))
                .append(" lastServerEventType=").append(nullToEmpty(lastServerEventType))
                .append(" | 工具 lastToolName=").append(nullToEmpty(lastToolName))
                .append(" maxToolDurationMs=").append(maxToolDurationMs)
                .append(" maxToolName=").append(nullToEmpty(maxToolName))
                .append(" | 重试 hasRetry=").append(retryCount > 0L)
                .append(" retryCount=").append(retryCount)
                .append(" lastRetryAttempt=").append(lastRetryAttempt)
                .append(" maxRetryDelayMs=").append(maxRetryDelayMs)
                .append(" lastRetryReason=").append(inflightRetryReason());
        return sb.toString();
    }

    /**
     * Returns the sanitized reason only when it differs from the last one printed, and stores it.
     * A reason therefore appears once until it changes, and repeats print empty.
     */
    private String inflightRetryReason() {
        String reason = sanitize(lastRetryReason);
        if (reason.isEmpty() || reason.equals(lastInflightRetryReason)) {
            return "";
        }
        this.lastInflightRetryReason = reason;
        return reason;
    }

    /**
     * One line per slow metric, holding the measured value and the threshold it exceeded.
     */
    private String buildSlow(String stageName, String metricName, long metricValue, long threshold) {
        StringBuilder sb = new StringBuilder(160);
        sb.append(SLOW_PREFIX).append(" 阶段=").append(stageName)
                .append(" requestId=").append(requestId)
                .append(" sessionId=").append(sessionId)
                .append(" topicId=").append(topicId)
                .append(' ').append(metricName).append('=').append(metricValue)
                .append(" 阈值=").append(threshold);
        return sb.toString();
    }

    private void emitStage(String stageName) {
        emitStage(stageName, "");
    }

    private void emitStage(String stageName, String detail) {
        // Checked on every call, so stage logging can be switched on in a running process without
        // creating new observers.
        if (!SystemPropertyUtil.getBoolean(KEY_STAGE_ENABLED, DEFAULT_STAGE_ENABLED)) {
            return;
        }

        StringBuilder sb = new StringBuilder(192);
        sb.append(SUMMARY_PREFIX).append(" 阶段=").append(stageName)
                .append(" requestId=").append(requestId)
                .append(" sessionId=").append(sessionId)
                .append(" topicId=").append(topicId);
        // elapsedMs is left out when markRequestIn has not run, because diff then gives -1.
        long elapsed = diff(tRequestIn, now());
        if (elapsed >= 0L) {
            sb.append(" elapsedMs=").append(elapsed);
        }
        if (detail != null && !detail.isEmpty()) {
            sb.append(' ').append(detail);
        }
        LogUtil.info(sb.toString());
    }

    private void emitSummary() {
        // A request that never received a result, from events or from mark methods, is reported as
        // STREAM_END.
        Result r = result == null ? Result.STREAM_END : result;

        // Free-text values pass through sanitize so the record stays on one line. Ids and names
        // are appended as they are.
        StringBuilder sb = new StringBuilder(1024);
        // 基础
        sb.append(SUMMARY_PREFIX)
                .append(" 阶段=汇总")
                .append(" | 基础")
                .append(" requestId=").append(requestId)
                .append(" sessionId=").append(sessionId)
                .append(" topicId=").append(topicId)
                .append(" result=").append(r.getText())
                // 状态
                .append(" | 状态")
                .append(" serverConnected=").append(serverConnected)
                .append(" promptSubmitted=").append(promptSubmitted)
                .append(" finalOpenCodeStatus=").append(nullToEmpty(finalOpenCodeStatus))
                .append(" observeErrorCount=").append(observeErrorCount)
                // 耗时
                .append(" | 耗时")
                .append(" listStreamMs=").append(listStreamMs())
                .append(" promptSubmitMs=").append(promptSubmitMs())
                .append(" firstEventMs=").append(firstEventMs())
                .append(" firstBusinessMs=").append(firstBusinessMs())
                .append(" requestToFirstTextMs=").append(requestToFirstTextMs())
                .append(" promptToFirstTextMs=").append(promptToFirstTextMs())
                .append(" serverTtftMs=").append(serverTtftMs())
                .append(" sseTotalMs=").append(sseTotalMs())
                .append(" closeMs=").append(closeMs())
                // 事件
                .append(" | 事件")
                .append(" eventCount=").append(eventCount)
                .append(" heartbeatCount=").append(heartbeatCount)
                .append(" businessEventCount=").append(businessEventCount)
                .append(" maxEventGapMs=").append(maxEventGapMs)
                .append(" maxBusinessGapMs=").append(maxBusinessGapMs)
                .append(" maxBusinessGapAtMs=").append(maxBusinessGapAtMs)
                .append(" maxBusinessGapAfterEvent=").append(nullToEmpty(maxBusinessGapAfterEvent))
                .append(" maxBusinessGapAfterTool=").append(nullToEmpty(maxBusinessGapAfterTool))
                .append(" maxBusinessGapAfterStatus=").append(nullToEmpty(maxBusinessGapAfterStatus))
                .append(" lastEventType=").append(nullToEmpty(lastEventType))
                .append(" lastServerEventType=").append(nullToEmpty(lastServerEventType))
                // 工具
                .append(" | 工具")
                .append(" toolCallCount=").append(toolCallCount)
                .append(" toolErrorCount=").append(toolErrorCount)
                .append(" hasToolError=").append(toolErrorCount > 0L)
                .append(" maxToolDurationMs=").append(maxToolDurationMs)
                .append(" maxToolName=").append(nullToEmpty(maxToolName))
                .append(" lastToolName=").append(nullToEmpty(lastToolName))
                .append(" lastToolErrorName=").append(nullToEmpty(lastToolErrorName))
                .append(" lastToolErrorSummary=").append(sanitize(lastToolErrorSummary))
                // 重试
                .append(" | 重试")
                .append(" hasRetry=").append(retryCount > 0L)
                .append(" retryCount=").append(retryCount)
                .append(" lastRetryAttempt=").append(lastRetryAttempt)
                .append(" lastRetryDelayMs=").append(lastRetryDelayMs)
                .append(" maxRetryDelayMs=").append(maxRetryDelayMs)
                .append(" lastRetryReason=").append(sanitize(lastRetryReason))
                // 文本
                .append(" | 文本")
                .append(" answerDeltaChars=").append(answerDeltaChars)
                .append(" maxTextPartChars=").append(maxTextPartChars);

        // The exception block appears only for EXCEPTION, so provider fields captured earlier stay
        // hidden when a later mark method replaced the result.
        if (r == Result.EXCEPTION) {
            sb.append(" | 异常")
                    .append(" exceptionType=").append(nullToEmpty(exceptionType))
                    .append(" providerStatusCode=").append(nullToEmpty(providerStatusCode))
                    .append(" providerErrorName=").append(nullToEmpty(providerErrorName))
                    .append(" providerErrorMessage=").append(sanitize(providerErrorMessage))
                    .append(" providerEventId=").append(nullToEmpty(providerEventId))
                    .append(" exceptionSummary=").append(sanitize(exceptionSummary));
        }

        LogUtil.info(sb.toString());
    }

    private void recordObserveError(String stageName, Exception e) {
        // The count includes suppressed errors, so the logged observeErrorCount shows the total so
        // far.
        observeErrorCount++;
        safeLogObserveError(stageName, e, observeErrorCount);
    }

    private static void safeLogObserveError(String stageName, Exception e, long errorCount) {
        // Errors 1 to 3 are logged, then only every hundredth one: 100, 200 and so on.
        if (errorCount > 3) {
            if (errorCount % 100 != 0) {
                return;
            }
        }
        // Logging failures are swallowed, so the observer never throws into the caller.
        try {
            String errorType = e == null ? "" : e.getClass().getSimpleName();
            String errorSummary = e == null ? "" : limitText(e.getMessage(), 200);
            LogUtil.warn(SUMMARY_PREFIX + " 阶段=观测异常"
                    + " stage=" + nullToEmpty(stageName)
                    + " observeErrorCount=" + errorCount
                    + " errorType=" + errorType
                    + " errorSummary=" + errorSummary);
        } catch (Exception ignored) {
        }
    }

    // ==================== 工具方法 ====================

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * null becomes empty. Example: a 250-character message keeps its first 200 characters.
     */
    private static String limitText(String s, int maxLength) {
        String sanitized = sanitize(s);
        if (sanitized.length() <= maxLength) {
            return sanitized;
        }
        return sanitized.substring(0, maxLength);
    }

    /**
     * Returns null, not an empty string, when every value is null or empty. Callers pass the
     * result through limitText, a fixed fallback or a null check.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /**
     * Replaces carriage returns and line feeds with spaces, keeping the length, so values stay on
     * one log line.
     */
    private static String sanitize(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        return s.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * 检查观测是否启用。
     *
     * @return true 表示启用
     */
    public static boolean isEnabled() {
        // Read on every call, with a default of true.
        return SystemPropertyUtil.getBoolean(KEY_ENABLED, DEFAULT_ENABLED);
    }

    /**
     * 获取当前实例的 requestId。
     *
     * @return requestId
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Overrides every public mutator and emit with empty bodies, so NOOP records and logs nothing.
     * The duration getters and getRequestId are inherited and report -1 and an empty string.
     */
    private static final class NoopSseObservation extends SseObservation {

        private NoopSseObservation() {
            super();
        }

        @Override
        public void markRequestIn() {
        }

        @Override
        public void markParseDone() {
        }

        @Override
        public void markBeforeListStream() {
        }

        @Override
        public void markAfterListStream() {
        }

        @Override
        public void markBeforePrompt() {
        }

        @Override
        public void markAfterPrompt() {
        }

        @Override
        public void markFinish() {
        }

        @Override
        public void markCloseDone() {
        }

        @Override
        public void markSuccess() {
        }

        @Override
        public void markFollowUpPause() {
        }

        @Override
        public void markStreamEnd() {
        }

        @Override
        public void markException(Throwable t) {
        }

        /**
         * Events are dropped too, so NOOP keeps no counts even if the caller feeds it.
         */
        @Override
        public void onEvent(String eventType, JSONObject payload, JSONObject adaptedMessage, long now) {
        }

        @Override
        public void emit() {
        }
    }
}
