/*
 * Lists chat types, each holding the string code that getType returns; ASK_DATA is the only one.
 */
package kd.bos.mservice.abi.ai.chat.model;

/**
 * 对话类型
 */
public enum ChatTypeEnum {

    /**
     * 问数
     */
    ASK_DATA("askData");

    private final String type;

    ChatTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
