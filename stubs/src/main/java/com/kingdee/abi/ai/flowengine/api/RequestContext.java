// Stand-in for the host workflow engine's run request: the flow, its inputs and variables, model and tool settings.
package com.kingdee.abi.ai.flowengine.api;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {

    private String flowId;
    private String flowContent;
    private Map<String, Object> inputs = new HashMap<>();
    private Map<String, Object> systemVariables = new HashMap<>();
    private Map<String, Object> extraData = new HashMap<>();
    private String conversationId;
    private String query;
    private final Map<String, LLMConfig> llmConfigMap = new HashMap<>();
    private final Map<String, ToolNodeContext> toolWorkflowContents = new HashMap<>();

    private RequestContext() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getFlowId() {
        return flowId;
    }

    public String getFlowContent() {
        return flowContent;
    }

    public Map<String, Object> getInputs() {
        return inputs;
    }

    public Map<String, Object> getSystemVariables() {
        return systemVariables;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    /**
     * The settings registered under the key (a node id or a config name), or null.
     */
    public LLMConfig getLlmConfig(String key) {
        return llmConfigMap.get(key);
    }

    public static class Builder {

        private final RequestContext context = new RequestContext();

        public Builder flowId(String flowId) {
            context.flowId = flowId;
            return this;
        }

        public Builder flowContent(String flowContent) {
            context.flowContent = flowContent;
            return this;
        }

        public Builder inputs(Map<String, Object> inputs) {
            context.inputs = inputs == null ? new HashMap<>() : inputs;
            return this;
        }

        public Builder systemVariables(Map<String, Object> systemVariables) {
            context.systemVariables = systemVariables == null ? new HashMap<>() : systemVariables;
            return this;
        }

        public Builder extraData(Map<String, Object> extraData) {
            context.extraData = extraData == null ? new HashMap<>() : extraData;
            return this;
        }

        public Builder conversationId(String conversationId) {
            context.conversationId = conversationId;
            return this;
        }

        public Builder query(String query) {
            context.query = query;
            return this;
        }

        public Builder addLlmConfigMap(Map<String, LLMConfig> llmConfigMap) {
            if (llmConfigMap != null) {
                context.llmConfigMap.putAll(llmConfigMap);
            }
            return this;
        }

        public Builder addToolWorkflowContent(Map<String, ToolNodeContext> toolWorkflowContents) {
            if (toolWorkflowContents != null) {
                context.toolWorkflowContents.putAll(toolWorkflowContents);
            }
            return this;
        }

        public RequestContext build() {
            return context;
        }
    }
}
