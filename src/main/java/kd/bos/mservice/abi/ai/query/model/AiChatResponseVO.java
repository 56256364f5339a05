/*
 * A bean for one frame pushed to the client. AIMsssageHelper builders fill it, and
 * OpenCodeChatSSEService filters and serializes it at once.
 */
package kd.bos.mservice.abi.ai.query.model;

import kd.bos.mservice.abi.ai.chat.model.AiChatMessageVO;

/**
 * 推送给前端的一帧：status 表示成功与否，失败时带 errorCode、message，
 * messageContent 为当前消息。
 */
public class AiChatResponseVO {

    /**
     * Boxed, so it stays null until a builder sets it.
     */
    private Boolean status;

    private String errorCode;

    private String message;

    /**
     * Stores the VO passed in, not a copy, so a frame must be serialized before that VO is changed
     * for the next frame.
     */
    private AiChatMessageVO messageContent;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AiChatMessageVO getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(AiChatMessageVO messageContent) {
        this.messageContent = messageContent;
    }
}
