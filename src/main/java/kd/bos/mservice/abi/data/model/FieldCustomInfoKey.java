/*
 * Shared string keys naming the kinds of custom information attached to fields.
 */
package kd.bos.mservice.abi.data.model;

public interface FieldCustomInfoKey {
    /** 字段属性*/
    String QING_PROPERTY = "qingProperty";
    /** 辅助项*/
    String FLEX_REF_PROPS = "flexRefProps";
    /** 依赖字段信息*/
    String DEPENDENCY_FIELD = "dependencyField";
}
