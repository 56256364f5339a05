/*
 * A root bean that SnakeYAML fills through its setters. The property name mainworkflow comes from
 * setMainworkflow, so the YAML key must match that lowercase spelling.
 */
package kd.bos.mservice.abi.ai.query.service.model;

import java.util.List;

/**
 * workflow/workflow_config.yaml 的根节点：主工作流和模型配置，由 SnakeYAML 按属性填充。
 */
public class WorkflowConfigData {

    private MainWorkflow mainworkflow;

    private List<ModelConfig> models;

    public MainWorkflow getMainworkflow() {
        return mainworkflow;
    }

    public void setMainworkflow(MainWorkflow mainworkflow) {
        this.mainworkflow = mainworkflow;
    }

    public List<ModelConfig> getModels() {
        return models;
    }

    public void setModels(List<ModelConfig> models) {
        this.models = models;
    }
}
