package kd.bos.mservice.abi.ai.rest.util;

import com.kingdee.abi.ai.recall.domain.support.DirectSqlDataTableEngineExecutor;
import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;
import com.kingdee.abi.ai.recall.model.dto.DirectSqlQueryResultDTO;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.datasource.exception.AbstractDataSourceException;
import com.kingdee.abi.util.JsonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.mservice.abi.ai.rest.dto.dashboard.DashboardFileStore;
import kd.bos.mservice.abi.ai.rest.dto.dashboard.ParamDataType;
import kd.bos.mservice.abi.ai.rest.dto.dashboard.ParamOperator;

/**
 * 已注册查询的SQL校验、模板替换和执行。
 * 负责：
 *   - SQL_TEMPLATE 校验（以 SELECT 或 WITH 开头、无禁止关键字、仅单条）
 *   - {{FILTERS}} 和 {{LINKAGE}} 占位符替换
 *   - filterParams 白名单校验（paramName → dbField 映射）
 *   - 调用 DirectSqlDataTableEngineExecutor 执行查询
 */

public class RegisteredQueryExecutor {

    private RegisteredQueryExecutor() {
    }

    /**
     * 类型安全的结果容器。
     */
    public static final class PreparedQuery {
        private final String subjectId;
        private final String finalSql;

        public PreparedQuery(String subjectId, String finalSql) {
            this.subjectId = subjectId;
            this.finalSql = finalSql;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getFinalSql() {
            return finalSql;
        }
    }

    /**
     * 仅执行 SQL 模板校验（空 FILTERS/LINKAGE）。
     */
    public static void validateSqlTemplate(String sqlTemplate) {
        // The placeholders are emptied so the template is checked as it would run with no filters
        // and no linkage.
        String testSql = sqlTemplate
                .replace("{{FILTERS}}", "")
                .replace("{{LINKAGE}}", "");
        validateSelectOnly(testSql);
    }

    public static Map<String, Object> execute(IDBExecutor dbExecutor, DashboardFileStore fileStore,
                                              String dashboardId, String queryKey,
                                              String filtersJson, String linkageJson)
            throws AbstractDataSourceException, SQLException, AbstractIntegratedException, IOException {
        PreparedQuery prepared = prepare(fileStore, dashboardId, queryKey, filtersJson, linkageJson);
        DirectSqlQueryResultDTO result = DirectSqlDataTableEngineExecutor.query(
                dbExecutor, prepared.getSubjectId(), prepared.getFinalSql());
        Map<String, Object> response = new HashMap<>();
        response.put("rowCount", result.getRowCount());
        response.put("data", result.getRows());
        return response;
    }

    public static PreparedQuery prepare(DashboardFileStore fileStore,
                                        String dashboardId,
                                        String queryKey,
                                        String filtersJson,
                                        String linkageJson) throws IOException {
        Map<String, Object> data = fileStore.load(dashboardId);
        if (data == null) {
            throw new DirectSqlValidationException("仪表板不存在: " + dashboardId);
        }

        String subjectId = (String) data.get("subjectId");
        @SuppressWarnings("unchecked")
        Map<String, Object> queries = (Map<String, Object>) data.get("queries");
        if (queries == null || !queries.containsKey(queryKey)) {
            throw new DirectSqlValidationException("查询不存在: dashboardId=" + dashboardId + ", queryKey=" + queryKey);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> queryData = (Map<String, Object>) queries.get(queryKey);
        String sqlTemplate = (String) queryData.get("sqlTemplate");

        List<Map<String, Object>> filterParams = getListFromMap(queryData, "filterParams");

        Map<String, String> filters = parseJsonMap(filtersJson);
        List<LinkageParam> linkages = parseLinkageList(linkageJson);
        // The linkage takes precedence. A user filter whose declared dbField equals a linkage
        // dimension is dropped before the clauses are built, so that column is not constrained
        // twice.
        if (linkages != null) {
            for (LinkageParam lp : linkages) {
                removeConflictingFilters(filters, filterParams, lp.dimension);
            }
        }

        String filtersClause = buildFiltersClause(filters, filterParams);
        String linkageClause = buildLinkageClause(linkages);

        // Every generated clause starts with " AND ", so the placeholders must follow an existing
        // condition, as in WHERE 1=1 {{FILTERS}}.
        String finalSql = sqlTemplate
                .replace("{{FILTERS}}", filtersClause)
                .replace("{{LINKAGE}}", linkageClause);

        // The check runs again because filter and linkage values are now part of the SQL text.
        validateSelectOnly(finalSql);

        return new PreparedQuery(subjectId, finalSql);
    }

    private static String buildFiltersClause(Map<String, String> filters,
                                            List<Map<String, Object>> declarations) throws DirectSqlValidationException {
        if (filters.isEmpty() || declarations == null) return "";

        // 构建 paramName → 声明 映射
        Map<String, Map<String, Object>> declMap = new HashMap<>();
        for (Map<String, Object> decl : declarations) {
            // A later declaration with the same paramName replaces the earlier one.
            declMap.put((String) decl.get("paramName"), decl);
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : filters.entrySet()) {
            String paramName = entry.getKey();
            String value = entry.getValue();
            // Blank values are skipped. A non-blank value without a declaration is rejected, so
            // only declared parameters reach the SQL.
            if (value == null || value.trim().isEmpty()) continue;

            Map<String, Object> decl = declMap.get(paramName);
            if (decl == null) {
                throw new DirectSqlValidationException("未声明的筛选参数: " + paramName);
            }

            String dbField = (String) decl.get("dbField");
            String dataType = (String) decl.get("dataType");
            String operatorCode = (String) decl.get("operator");

            ParamOperator op = ParamOperator.fromCode(operatorCode);
            sb.append(buildSingleCondition(dbField, op, dataType, value));
        }
        return sb.toString();
    }

    private static String buildSingleCondition(String dbField,
                                               ParamOperator op,
                                               String dataType,
                                               String value) throws DirectSqlValidationException {
        // The field is wrapped in double quotes below, so one outer layer is removed first. For
        // example, "pk" becomes pk and is emitted as "pk".
        String field = stripQuotes(dbField); // strip any existing quotes
        // IN / NOT IN: 支持多选
        if (op == ParamOperator.IN || op == ParamOperator.NOT_IN) {
            return buildInCondition(field, dataType, value, op.getSqlOperator());
        }
        // 数值类型：校验合法数字后拼接
        if (ParamDataType.NUMBER.getCode().equals(dataType)) {
            try {
                // The value goes into the SQL unquoted, so it must parse as a plain decimal number
                // (no NaN, Infinity, hex or type suffix). The original text, not the parsed number,
                // is appended.
                new BigDecimal(value.trim());
            } catch (NumberFormatException e) {
                throw new DirectSqlValidationException(
                        "参数值不是合法数字: field=" + field + ", value=" + value);
            }
            return " AND \"" + field + "\" " + op.getSqlOperator() + " " + value;
        }
        // LIKE 特殊处理
        if (op == ParamOperator.LIKE) {
            // The value is always wrapped as %value%. Any % or _ in the value keeps its wildcard
            // meaning.
            return " AND \"" + field + "\" LIKE '%" + escapeSqlString(value) + "%'";
        }
        // 字符串类型拼接（转义单引号）
        return " AND \"" + field + "\" " + op.getSqlOperator() + " '" + escapeSqlString(value) + "'";
    }

    private static String buildInCondition(String field,
                                           String dataType,
                                           String value,
                                           String sqlOp) throws DirectSqlValidationException {
        // Items are split on commas and trimmed, so no item can contain a comma. String.split
        // drops trailing empty items, and ",," gives zero parts and therefore no condition. For
        // example, "N, S" on region gives AND "region" IN ('N', 'S').
        String[] parts = value.split(",");
        if (parts.length == 0) return "";
        StringBuilder sb = new StringBuilder(" AND \"" + field + "\" " + sqlOp + " (");
        for (int i = 0; i < parts.length; i++) {
            String v = parts[i].trim();
            if (ParamDataType.NUMBER.getCode().equals(dataType)) {
                try {
                    new BigDecimal(v);
                } catch (NumberFormatException e) {
                    throw new DirectSqlValidationException(
                            "IN 列表中包含非法数字: field=" + field + ", value=" + v);
                }
                sb.append(v);
            } else {
                sb.append("'").append(escapeSqlString(v)).append("'");
            }
            if (i < parts.length - 1) sb.append(", ");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 从用户筛选条件中移除与联动维度冲突的条目。
     * 比较时忽略双引号差异，避免 "pk" 与pk 不匹配导致联动未生效。
     */
    private static void removeConflictingFilters(Map<String, String> filters,
                                                 List<Map<String, Object>> declarations,
                                                 String linkageDimension) {
        if (filters.isEmpty() || declarations == null || linkageDimension == null) return;

        // 统一联动维度的引号规范：strip 后比较
        String normalizedLinkage = stripQuotes(linkageDimension);

        for (Map<String, Object> decl : declarations) {
            String dbField = (String) decl.get("dbField");
            if (dbField == null) continue;
            String normalizedField = stripQuotes(dbField);
            // The match is exact apart from one layer of outer double quotes, so a difference in
            // case counts as a different column.
            if (normalizedField.equals(normalizedLinkage)) {
                String paramName = (String) decl.get("paramName");
                if (paramName != null) {
                    filters.remove(paramName);
                }
            }
        }
    }

    private static String buildLinkageClause(List<LinkageParam> linkages) {
        if (linkages == null || linkages.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (LinkageParam lp : linkages) {
            String normalizedDimension = stripQuotes(lp.dimension);
            // The dimension has quotes doubled, first single and then double, before it is placed
            // inside a quoted identifier. A null value becomes '' rather than IS NULL. For
            // example, dimension "pk" with value O'Neil gives AND "pk" = 'O''Neil'.
            sb.append(" AND \"").append(escapeSqlIdentifier(escapeSqlString(normalizedDimension)))
              .append("\" = '").append(escapeSqlString(lp.value)).append("'");
        }
        return sb.toString();
    }

    private static String stripQuotes(String field) {
        if (field == null) return "";
        String trimmed = field.trim();
        // Only one layer of double quotes is removed. Single quotes and backquotes stay, and null
        // becomes "".
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }

    private static String escapeSqlString(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    // 转义双引号标识符内的双引号
    private static String escapeSqlIdentifier(String value) {
        return value == null ? "" : value.replace("\"", "\"\"");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> parseJsonMap(String json) {
        // Blank or "{}" gives an empty map, which means no filters, and unparseable JSON is
        // rejected. Null values are dropped, and other values pass through String.valueOf, so 10
        // becomes "10".
        if (json == null || json.trim().isEmpty() || "{}".equals(json.trim())) {
            return new HashMap<>();
        }
        try {
            Map<String, Object> raw = JsonUtil.decodeFromString(json, Map.class);
            Map<String, String> result = new HashMap<>();
            if (raw != null) {
                for (Map.Entry<String, Object> e : raw.entrySet()) {
                    if (e.getValue() != null) {
                        result.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new DirectSqlValidationException("筛选参数解析失败: " + e.getMessage());
        }
    }

    /**
     * 解析联动参数为 LinkageParam 列表，支持 JSON 数组或单个对象。
     */
    @SuppressWarnings("unchecked")
    private static List<LinkageParam> parseLinkageList(String json) {
        // The result is null, never an empty list, when there is no usable linkage. Unparseable
        // JSON and array items that are not objects are rejected.
        if (json == null || json.trim().isEmpty() || "{}".equals(json.trim()) || "[]".equals(json.trim())) {
            return null;
        }
        try {
            String trimmed = json.trim();
            List<LinkageParam> result = new ArrayList<>();
            if (trimmed.startsWith("[")) {
                // JSON array
                List<Map<String, Object>> arr = JsonUtil.decodeFromString(json, List.class);
                if (arr == null) return null;
                for (Map<String, Object> raw : arr) {
                    LinkageParam lp = toLinkageParam(raw);
                    if (lp != null) result.add(lp);
                }
            } else {
                // JSON object (single linkage)
                Map<String, Object> raw = JsonUtil.decodeFromString(json, Map.class);
                LinkageParam lp = toLinkageParam(raw);
                if (lp != null) result.add(lp);
            }
            return result.isEmpty() ? null : result;
        } catch (Exception e) {
            throw new DirectSqlValidationException("联动参数解析失败: " + e.getMessage());
        }
    }

    private static LinkageParam toLinkageParam(Map<String, Object> raw) {
        if (raw == null) return null;
        LinkageParam lp = new LinkageParam();
        lp.dimension = raw.get("dimension") != null ? String.valueOf(raw.get("dimension")) : null;
        lp.value = raw.get("value") != null ? String.valueOf(raw.get("value")) : null;
        // An entry without a dimension is dropped. Its value may still be null.
        if (lp.dimension == null || lp.dimension.trim().isEmpty()) return null;
        return lp;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> getListFromMap(Map<String, Object> map, String key) {
        Object val = map.get(key);
        // A missing or non-list value gives an empty list, never null.
        if (val instanceof List) {
            return (List<Map<String, Object>>) val;
        }
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<String> getStringListFromMap(Map<String, Object> map, String key) {
        Object val = map.get(key);
        if (val instanceof List) {
            return (List<String>) val;
        }
        return new ArrayList<>();
    }

    private static class LinkageParam {
        String dimension;
        String value;
    }

    // ---- SQL 安全校验 ----

    private static final Pattern ALLOWED_LEADING = Pattern.compile("(?is)^\\s*(with|select)\\b");
    /**
     * These are whole-word matches on the masked text. An unquoted identifier named like a
     * keyword, such as comment or show, is rejected, while the same name in double quotes passes.
     */
    private static final Pattern FORBIDDEN_KEYWORDS = Pattern.compile(
            "\\b(delete|insert|update|create|drop|alter|truncate|merge|replace|grant|revoke|execute|call|attach|detach|vacuum|analyze|copy|pragma|rename|comment|commit|rollback|begin|savepoint|prepare|declare|use|show|describe|load|unload|import|export|upsert|into)\\b",
            Pattern.CASE_INSENSITIVE);

    private static void validateSelectOnly(String sql) {
        if (sql == null || sql.trim().isEmpty()) {
            throw new DirectSqlValidationException("sql不能为空");
        }
        // Comments are removed before the checks, so a leading comment does not break the
        // SELECT/WITH check and keywords inside comments are not counted.
        String cleaned = stripSqlComments(sql.trim());
        if (!ALLOWED_LEADING.matcher(cleaned).find()) {
            throw new DirectSqlValidationException("仅允许 SELECT 查询（可使用 WITH ... AS (...)），不允许其他语句类型");
        }
        // Masking keeps the length and hides quoted content, so keywords or ";" inside literals or
        // quoted identifiers are ignored.
        String masked = maskQuotedStrings(cleaned);
        if (FORBIDDEN_KEYWORDS.matcher(masked).find()) {
            throw new DirectSqlValidationException("SQL 中包含禁止的非 SELECT 类关键字");
        }
        if (masked.contains(";")) {
            throw new DirectSqlValidationException("仅允许执行单条 SQL，不允许多语句");
        }
    }

    private static String maskQuotedStrings(String sql) {
        StringBuilder sb = new StringBuilder(sql.length());
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // A quote of one kind inside the other kind is treated as content. An escaped '' or ""
            // toggles twice and leaves the state unchanged.
            if (c == '\'' && !inDouble) {
                inSingle = !inSingle;
                sb.append('_');
            } else if (c == '"' && !inSingle) {
                inDouble = !inDouble;
                sb.append('_');
            } else if (inSingle || inDouble) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String stripSqlComments(String sql) {
        // Block comments are removed first, then "--" up to the end of the line.
        return sql.replaceAll("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/", " ")
                  .replaceAll("--[^\\n]*", " ");
    }
}
