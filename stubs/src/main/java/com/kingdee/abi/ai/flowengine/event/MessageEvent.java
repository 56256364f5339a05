// Stand-in for the host workflow engine's message event: one chunk of answer text from a node.
package com.kingdee.abi.ai.flowengine.event;

import com.alibaba.fastjson.JSONObject;

public class MessageEvent {

    private final String nodeId;
    private final String content;

    public MessageEvent(String nodeId, String content) {
        this.nodeId = nodeId;
        this.content = content;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        json.put("eventType", "MessageEvent");
        json.put("nodeId", nodeId);
        json.put("content", content);
        return json.toJSONString();
    }
}
