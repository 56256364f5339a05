// Stand-in for the host workflow engine's prompt message: a role and a text template.
package com.kingdee.abi.ai.flowengine.nodes.llm;

public class ChatModelMessage {

    private String role;
    private String text;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
