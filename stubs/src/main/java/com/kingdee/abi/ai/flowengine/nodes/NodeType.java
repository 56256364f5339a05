// Stand-in for the host workflow engine's node types, named by the "type" of a node's data in the workflow YAML.
package com.kingdee.abi.ai.flowengine.nodes;

public enum NodeType {
    START("start"),
    LLM("llm"),
    ANSWER("answer"),
    END("end");

    private final String value;

    NodeType(String value) {
        this.value = value;
    }

    /**
     * Null for a type this engine does not run.
     */
    public static NodeType fromValue(String value) {
        for (NodeType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
