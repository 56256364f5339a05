/*
 * Lists message content types; getType gives the code stored on the message, such as "json" for
 * JSON.
 */
package kd.bos.mservice.abi.ai.query.model;

/**
 * 消息内容类型
 */
public enum GPTMessageContentTypeEnum {

    TEXT("text"),
    JSON("json");

    private final String type;

    GPTMessageContentTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
