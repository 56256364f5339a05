/*
 * Maps each parameter data type to the one-character code stored for it. fromCode reverses the
 * mapping by scanning values(), and it throws IllegalArgumentException for an unknown code.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

/**
 * 参数数据类型
 */
public enum ParamDataType {
    STRING("0"),
    NUMBER("1"),
    DATE("2");

    private final String code;

    ParamDataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ParamDataType fromCode(String code) {
        for (ParamDataType t : values()) {
            // The stored code is never null, so a null argument matches no constant and ends in
            // the exception.
            if (t.code.equals(code)) {
                return t;
            }
        }
        throw new IllegalArgumentException("未知的数据类型编码: " + code);
    }
}
