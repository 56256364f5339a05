package kd.bos.mservice.abi.ai.query.service.model;

/**
 * workflow_config.yaml 中 models 列表的一项。暂无使用的属性。
 */
public class ModelConfig {
}
