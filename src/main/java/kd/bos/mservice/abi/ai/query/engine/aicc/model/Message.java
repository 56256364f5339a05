/*
 * An immutable chat message that can only be created through the two factories, which fix the role
 * from Role.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.model;

/**
 * 对话消息，序列化为 {"role":"user","content":"..."}。
 * role 以字符串保存，因为 Role 只带 Jackson 的 @JsonValue，fastjson 会按枚举名输出。
 */
public class Message {

    private final String role;

    private final String content;

    /**
     * Private, so every message gets its role from a factory. Content is not checked and may be
     * null.
     */
    private Message(Role role, String content) {
        this.role = role.getValue();
        this.content = content;
    }

    public static Message userMessage(String content) {
        return new Message(Role.USER, content);
    }

    public static Message systemMessage(String content) {
        return new Message(Role.SYSTEM, content);
    }

    public String getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
