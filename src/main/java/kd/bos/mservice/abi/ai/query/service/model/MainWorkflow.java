/*
 * A mutable bean for the main workflow entry. SnakeYAML fills id, fileName and tools through
 * setters.
 */
package kd.bos.mservice.abi.ai.query.service.model;

import java.util.List;

/**
 * 主工作流配置。fileName 为 workflow/ 下的文件名，content 由 WorkflowConfig 加载后填入。
 */
public class MainWorkflow {

    private String id;

    private String fileName;

    private List<ToolConfig> tools;

    /**
     * Null right after YAML loading; read it only after the loader has filled it.
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<ToolConfig> getTools() {
        return tools;
    }

    public void setTools(List<ToolConfig> tools) {
        this.tools = tools;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
