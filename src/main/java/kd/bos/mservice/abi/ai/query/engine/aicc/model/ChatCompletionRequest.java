/*
 * A mutable bean for one chat completions request. The snake-case field and getter names become
 * the JSON keys, such as max_tokens.
 */
package kd.bos.mservice.abi.ai.query.engine.aicc.model;

import java.util.List;
import java.util.Map;

/**
 * chat completions 请求体：messages、model、stream、max_tokens、stream_options。
 * 属性名与请求体字段一致，fastjson 按 getter 输出。
 */
public class ChatCompletionRequest {

    private List<Message> messages;

    private String model;

    /**
     * Boxed, so an unset value stays null; fastjson omits null properties by default.
     */
    private Boolean stream;

    private Integer max_tokens;

    /**
     * Free-form options. Keys and values are whatever the caller puts in and are passed through
     * unchanged.
     */
    private Map<String, Object> stream_options;

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Boolean getStream() {
        return stream;
    }

    public void setStream(Boolean stream) {
        this.stream = stream;
    }

    public Integer getMax_tokens() {
        return max_tokens;
    }

    public void setMax_tokens(Integer max_tokens) {
        this.max_tokens = max_tokens;
    }

    public Map<String, Object> getStream_options() {
        return stream_options;
    }

    public void setStream_options(Map<String, Object> stream_options) {
        this.stream_options = stream_options;
    }
}
