// Stand-in for the host workflow engine's LLM node model settings: the model name and extra completion parameters.
package com.kingdee.abi.ai.flowengine.nodes.llm;

import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

public class ModelConfig {

    private String name;
    private Map<String, Object> completionParams;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getCompletionParams() {
        return completionParams;
    }

    @JSONField(name = "completion_params")
    public void setCompletionParams(Map<String, Object> completionParams) {
        this.completionParams = completionParams;
    }
}
