/*
 * Loads the preset workflow configuration once from a classpath YAML file into a lazily created
 * singleton. The YAML is bound to WorkflowConfigData, then the main workflow file and each tool
 * file under workflow/ are read into their content fields. Lookups by id check the main workflow
 * before its tools. A missing or unreadable config file makes construction fail, while a single
 * missing workflow file only leaves that content null.
 */
package kd.bos.mservice.abi.ai.query.service;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.abi.ai.query.service.model.MainWorkflow;
import kd.bos.mservice.abi.ai.query.service.model.ModelConfig;
import kd.bos.mservice.abi.ai.query.service.model.ToolConfig;
import kd.bos.mservice.abi.ai.query.service.model.WorkflowConfigData;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * AI Chat WorkflowConfig - 工作流配置加载器
 *
 * 负责加载和管理预置的工作流配置
 */
public class WorkflowConfig {

    public static final Log logger = LogFactory.getLog(WorkflowConfig.class);

    // 单例模式
    private static class SingletonHolder {
        /**
         * Built on the first getInstance call; class initialization runs this once even with
         * concurrent callers. If loadConfig throws, that first call fails with
         * ExceptionInInitializerError and later calls with NoClassDefFoundError.
         */
        private static final WorkflowConfig INSTANCE = new WorkflowConfig();
    }

    private String configPath = "workflow/workflow_config.yaml";
    private WorkflowConfigData configData;

    private WorkflowConfig() {
        loadConfig();
    }

    public static WorkflowConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 加载配置文件
     */
    private void loadConfig() {
        try {
            // 创建YAML构造器，配置类型描述
            Constructor constructor = new Constructor(WorkflowConfigData.class, new LoaderOptions());
            Yaml yaml = new Yaml(constructor);
            try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(configPath)) {
                if (inputStream == null) {
                    throw new RuntimeException("Configuration file not found: " + configPath);
                }
                // An empty YAML document loads as null; getMainWorkflow then returns null and
                // FlowQueryChatService reports the workflow as not loaded.
                configData = yaml.load(inputStream);
                loadWorkFlowContent();
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to load workflow config: " + configPath, e);
        }
    }

    private void loadWorkFlowContent(){
        // Content is read only when the main workflow has a tools list; without one, no content is
        // loaded, not even the main workflow's.
        if (configData != null && configData.getMainworkflow() != null && configData.getMainworkflow().getTools() != null) {
            // 主工作流
            try {
                // A failed read is logged and skipped, leaving this content null;
                // FlowQueryChatService rejects a null main content.
                String content = readFileContent(configData.getMainworkflow().getFileName());
                configData.getMainworkflow().setContent(content);
            } catch (Exception e) {
                logger.error("Failed to load workflow file: " + configData.getMainworkflow().getFileName()+", "+e.getMessage());
            }
            // 子工作流
            for (ToolConfig tool : configData.getMainworkflow().getTools()) {
                try {
                    // Same per-file tolerance; a tool left with null content is skipped by
                    // buildToolContents.
                    String content = readFileContent(tool.getFileName());
                    tool.setContent(content);
                } catch (Exception e) {
                    logger.error("Failed to load tool file: " + tool.getFileName()+", "+e.getMessage());
                }
            }
        }
    }


    public WorkflowConfigData getConfigData() {
        return configData;
    }

    public MainWorkflow getMainWorkflow() {
        return configData != null ? configData.getMainworkflow() : null;
    }

    public List<ModelConfig> getModels() {
        return configData != null ? configData.getModels() : null;
    }

    /**
     * Returns the first tool whose code matches; code must not be null, because code.equals is
     * called on it.
     */
    public ToolConfig getToolByCode(String code) {
        if (configData != null && configData.getMainworkflow() != null && configData.getMainworkflow().getTools() != null) {
            return configData.getMainworkflow().getTools().stream()
                    .filter(tool -> code.equals(tool.getCode()))
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    public String readFileContent(String fileName) {
        try {
            // fileName is resolved under the workflow/ folder at the classpath root.
            String filePath = "workflow/" + fileName;
            try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(filePath)) {
                if (inputStream == null) {
                    throw new RuntimeException("Workflow file not found: " + filePath);
                }
                // 以 \A 为分隔符一次读取全部内容
                Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                // An empty file has no token, so "" is returned rather than an exception.
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to read workflow file: " + fileName, e);
        }
    }

    /**
     * 获取预置工作流内容
     */
    public String getPresetWorkflowContent(String workflowId) {
        // Returns null for a missing config, a null id or no match. A null tools list throws
        // inside the try and is logged, also giving null.
        try {
            if (configData == null || configData.getMainworkflow() == null || workflowId == null) {
                return null;
            }

            // 检查主工作流
            MainWorkflow mainworkflow = configData.getMainworkflow();
            // The main workflow's id is checked first, so a tool with the same id is never
            // returned.
            if (workflowId.equals(mainworkflow.getId())) {
                return mainworkflow.getContent();
            }

            // 检查子工作流（工具）
            List<ToolConfig> tools = mainworkflow.getTools();
            for (ToolConfig tool : tools) {
                if (workflowId.equals(tool.getId())) {
                    return tool.getContent();
                }
            }

            return null;
        } catch (Exception e) {
            logger.error("Failed to get preset workflow content: " + workflowId, e);
            return null;
        }
    }

    /**
     * 检查是否为预置工作流
     */
    public boolean isPresetWorkflow(String workflowId) {
        // A known id whose file failed to load counts as not preset, because only non-null content
        // is accepted.
        return getPresetWorkflowContent(workflowId) != null;
    }
}
