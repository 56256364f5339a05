/*
 * Holds one callback from the model platform as four string fields filled through setters. Callers
 * read status first, and then either message or result.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.model;

/**
 * 大模型平台回调消息：id 为任务id，status 为 "failed" 时 message 为错误信息，
 * result 为一段流式结果（"data: {...}"，结束时含 "[DONE]"）。
 */
public class LLMCallbackMessage {

    private String id;

    private String status;

    private String message;

    /**
     * Raw text that this class does not parse. A single callback may carry only part of the
     * stream.
     */
    private String result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
