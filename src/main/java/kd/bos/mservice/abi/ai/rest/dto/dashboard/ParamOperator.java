/*
 * Pairs each parameter operator with its stored code and the SQL text it renders as. fromCode
 * scans values() to turn a stored code back into an operator, and getSqlOperator supplies the
 * text. For example, code "5" yields NOT_IN and "NOT IN".
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

/**
 * 参数操作符
 */
public enum ParamOperator {
    EQ("0", "="),
    GTE("1", ">="),
    LTE("2", "<="),
    IN("3", "IN"),
    LIKE("4", "LIKE"),
    NOT_IN("5", "NOT IN");

    private final String code;
    private final String sqlOperator;

    ParamOperator(String code, String sqlOperator) {
        this.code = code;
        this.sqlOperator = sqlOperator;
    }

    public String getCode() {
        return code;
    }

    public String getSqlOperator() {
        return sqlOperator;
    }

    public static ParamOperator fromCode(String code) {
        for (ParamOperator op : values()) {
            if (op.code.equals(code)) {
                return op;
            }
        }
        // A null or unknown code ends here; null is never returned.
        throw new IllegalArgumentException("未知的操作符编码: " + code);
    }
}
