// Stand-in for the host workflow engine's tool node context: the sub-workflow a tool node runs.
package com.kingdee.abi.ai.flowengine.api;

public class ToolNodeContext {

    private final String providerId;
    private final Long toolId;
    private final String workflowContent;

    public ToolNodeContext(String providerId, Long toolId, String workflowContent) {
        this.providerId = providerId;
        this.toolId = toolId;
        this.workflowContent = workflowContent;
    }
}
