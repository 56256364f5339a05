// Stand-in for the host workflow engine's LLM node data: title, model and prompt template from the workflow YAML.
package com.kingdee.abi.ai.flowengine.nodes.llm;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

public class LLMNodeData {

    private String title;
    private ModelConfig model;
    private List<ChatModelMessage> promptTemplate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ModelConfig getModel() {
        return model;
    }

    public void setModel(ModelConfig model) {
        this.model = model;
    }

    public List<ChatModelMessage> getPromptTemplate() {
        return promptTemplate;
    }

    @JSONField(name = "prompt_template")
    public void setPromptTemplate(List<ChatModelMessage> promptTemplate) {
        this.promptTemplate = promptTemplate;
    }
}
