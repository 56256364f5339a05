/*
 * Carries one chat request or reply as a mutable bean: user, session, topic, agent and AI task
 * identifiers, the message text, and flags for streaming, stopping, finishing, errors, retries and
 * suggestions. Most fields start null, but several have defaults, so a freshly built object is
 * already a streamed text message of the ASK_DATA chat type, follow-up subtype and topic source.
 * filterSensitiveFields turns an instance into a JSON object with its credential and session
 * identifiers removed.
 */
package kd.bos.mservice.abi.ai.chat.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * No serialVersionUID is declared, so Java serialization uses a computed id that changes whenever
 * fields or methods change.
 */
public class AiChatMessageVO implements Serializable {

    /**
     * 对话类型，取值见ChatTypeEnum
     */
    private String chatType = ChatTypeEnum.ASK_DATA.getType();

    /**
     * 子类型，默认followUp
     */
    private String subChatType = "followUp";
    /**
     * 数据来源平台
     */
    private String sourcePlatform;
    /**
     * 并行组ID
     */
    private String parallelRunId;
    /**
     * 提问开始时间
     */
    private Date beginAskDate = null;
    /**
     * 登录用户
     */
    private String userId;
    /**
     * 话题名称
     */
    private String topicName;
    /**
     * 话题ID
     */
    private String topicId;
    /**
     * 登录用户名称
     */
    private String userName;
    /**
     * 会话ID
     */
    private String sessionId;
    /**
     * 会话来源
     */
    private String source;
    /**
     * 分组ID
     */
    private String groupId;
    /**
     * 智能体ID
     */
    private String assistantId;
    /**
     * 请求ID
     */
    private String requestId;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息类型
     */
    private String contentType = "text";
    /**
     * AI会话ID
     */
    private String aiSessionId;
    /**
     * 认证配置
     */
    private JSONObject authConfig;
    /**
     * 消息创建时间
     */
    private Date createTime;
    /**
     * AI任务ID
     */
    private String aitaskId;
    /**
     * AI消息ID
     */
    private String aimessageId;

    private String traceId;

    /**
     * Shared by reference: getHistory returns this same builder and setHistory stores the
     * caller's, so appends made through either side show up in both. It stays null until set.
     */
    private StringBuilder history;

    /**
     * 服务类型
     */
    private String serviceType;
    /**
     * 拓展信息
     */
    private Map<String, Object> extend;
    /**
     * 请求重复标识
     */
    private String requeryId = "";
    /**
     * 用户打断标识
     */
    private boolean isUserStop;
    /**
     * 主动中断标识
     */
    private Boolean isStop = false;
    /**
     * 是否流式回复
     */
    private Boolean stream = true;
    /**
     * 是否执行完毕标识
     */
    private Boolean isFinish = false;
    /**
     * 是否澄清节点标识
     */
    private boolean isClarifyingNode = false;
    /**
     * 是否异常信息
     */
    private boolean isError = false;
    /**
     * 重试标识
     */
    private Integer retry = 0;
    /**
     * 是否存在推荐问题
     */
    private boolean hasSuggest = false;
    /**
     * 是否开启深度思考
     */
    private Boolean thinkFlag = false;

    public String getSourcePlatform() {
        return sourcePlatform;
    }

    public void setSourcePlatform(String sourcePlatform) {
        this.sourcePlatform = sourcePlatform;
    }

    public String getSubChatType() {
        return subChatType;
    }

    public void setSubChatType(String subChatType) {
        this.subChatType = subChatType;
    }

    /**
     * The default comes from ChatTypeEnum.ASK_DATA when the object is built; setChatType accepts
     * any string without checking it against that enum.
     */
    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public Date getBeginAskDate() {
        return beginAskDate;
    }

    public void setBeginAskDate(Date beginAskDate) {
        this.beginAskDate = beginAskDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParallelRunId() {
        return parallelRunId;
    }

    public void setParallelRunId(String parallelRunId) {
        this.parallelRunId = parallelRunId;
    }

    /**
     * type is separate from chatType and subChatType and starts as ChatBiConstant.TOPIC, with
     * ChatBiConstant.AGENT as the other source value defined there. Although it is declared among
     * the accessors, field initialisers run before any constructor body, so getType already sees
     * the default.
     */
    private String type = ChatBiConstant.TOPIC;

    public Boolean getRecordHistory() {
        return recordHistory;
    }

    public void setRecordHistory(Boolean recordHistory) {
        this.recordHistory = recordHistory;
    }

    /**
     * Boxed and starting true, so a fresh object records history unless setRecordHistory is given
     * false or null.
     */
    private Boolean recordHistory = true;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public StringBuilder getHistory() {
        return history;
    }

    public void setHistory(StringBuilder history) {
        this.history = history;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Reads the same isFinish field as getIsFinish. With both getters present, a getter-based JSON
     * serializer sees two property names for one value.
     */
    public Boolean getFinish() {
        return isFinish;
    }

    public JSONObject getAuthConfig() {
        return authConfig;
    }

    public void setAuthConfig(JSONObject authConfig) {
        this.authConfig = authConfig;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    public String getAiSessionId() {
        return aiSessionId;
    }

    public void setAiSessionId(String aiSessionId) {
        this.aiSessionId = aiSessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the stored map itself, so changes made through the result alter this object. It is
     * null until setExtend is called.
     */
    public Map<String, Object> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, Object> extend) {
        this.extend = extend;
    }

    /**
     * Starts as an empty string rather than null, so it only returns null after
     * setRequeryId(null).
     */
    public String getRequeryId() {
        return requeryId;
    }

    public void setRequeryId(String requeryId) {
        this.requeryId = requeryId;
    }

    /**
     * The primitive isUserStop is independent of the boxed isStop behind getStop and setStop.
     * Nothing in this class keeps the two in step.
     */
    public boolean isUserStop() {
        return isUserStop;
    }

    public void setUserStop(boolean userStop) {
        isUserStop = userStop;
    }

    /**
     * isStop starts false but the setter accepts null, so a caller that unboxes this result needs
     * a null check. The same holds for stream, isFinish, thinkFlag and retry.
     */
    public Boolean getStop() {
        return isStop;
    }

    public void setStop(Boolean stop) {
        isStop = stop;
    }

    public Boolean getStream() {
        return stream;
    }

    public void setStream(Boolean stream) {
        this.stream = stream;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public void setFinish(Boolean finish) {
        isFinish = finish;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isClarifyingNode() {
        return isClarifyingNode;
    }

    public void setClarifyingNode(boolean clarifyingNode) {
        isClarifyingNode = clarifyingNode;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    /**
     * Boxed Integer starting at 0. Nothing here increments it; callers set each new count.
     */
    public Integer getRetry() {
        return retry;
    }

    public void setRetry(Integer retry) {
        this.retry = retry;
    }

    public boolean isHasSuggest() {
        return hasSuggest;
    }

    public void setHasSuggest(boolean hasSuggest) {
        this.hasSuggest = hasSuggest;
    }

    public Boolean getThinkFlag() {
        return thinkFlag;
    }

    public void setThinkFlag(Boolean thinkFlag) {
        this.thinkFlag = thinkFlag;
    }

    public String getAitaskId() {
        return aitaskId;
    }

    public void setAitaskId(String aitaskId) {
        this.aitaskId = aitaskId;
    }

    public String getAimessageId() {
        return aimessageId;
    }

    public void setAimessageId(String aimessageId) {
        this.aimessageId = aimessageId;
    }

    /**
     * Works on the argument, not on this, so any instance can filter another. It returns a new
     * object and leaves the argument unchanged.
     */
    public JSONObject filterSensitiveFields(AiChatMessageVO filterUseMessageVO) {
        // The string round trip builds a separate JSONObject keyed by getter-derived property
        // names, for example getAuthConfig becomes authConfig.
        JSONObject message = JSONObject.parseObject(JSONObject.toJSONString(filterUseMessageVO));
        // Each removed key matches a getter name. If getAuthConfig, getAiSessionId, getRequestId
        // or getSessionId is renamed, its key changes and the matching remove no longer strips
        // that field.
        message.remove("authConfig");
        message.remove("aiSessionId");
        message.remove("requestId");
        message.remove("sessionId");
        return message;
    }
}
