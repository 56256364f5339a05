/*
 * Constant holder; callers read MUL_COMBO_FIELD directly from the interface.
 */
package kd.bos.mservice.abi.data.model;

/**
 * 用于记录服务端获取元数据时构建的组合字段的key
 *
 */
public interface MulComboConst {
    String MUL_COMBO_FIELD = "mul_combo_field";
}
