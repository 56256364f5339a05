/*
 * Lists the kinds of dashboard query, each tied to a one-character string code.
 */
package kd.bos.mservice.abi.ai.rest.dto.dashboard;

public enum DashboardQueryType {
    KPI("0"),
    CHART("1"),
    FILTER_OPTIONS("2");

    private final String code;

    DashboardQueryType(String code) { this.code = code; }

    public String getCode() { return code; }

    /**
     * A linear scan over the constants. Any unknown or null code throws IllegalArgumentException.
     */
    public static DashboardQueryType fromCode(String code) {
        for (DashboardQueryType t : values()) {
            if (t.code.equals(code)) return t;
        }
        throw new IllegalArgumentException("未知的查询类型编码: " + code);
    }
}
