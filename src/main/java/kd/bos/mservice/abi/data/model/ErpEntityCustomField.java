package kd.bos.mservice.abi.data.model;

/**
 * 实体的自定义字段的扩展信息
 *
 */
public class ErpEntityCustomField {
}
