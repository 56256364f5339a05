/*
 * A mutable bean for one tool entry of the main workflow, filled from YAML through setters.
 */
package kd.bos.mservice.abi.ai.query.service.model;

/**
 * 工具（子工作流）配置。id 为数字字符串，code 对应主工作流中 tool 节点的 tool_name，
 * content 由 WorkflowConfig 加载后填入。
 */
public class ToolConfig {

    /**
     * Kept as a String even though it holds digits, so no number parsing happens here.
     */
    private String id;

    private String code;

    private String fileName;

    /**
     * Null after YAML loading until the text of the file named by fileName is set.
     */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
