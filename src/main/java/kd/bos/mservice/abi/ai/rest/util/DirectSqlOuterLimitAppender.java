/*
 * Makes sure SQL meant for direct execution carries a row cap on its outermost query. The text is
 * trimmed, one trailing semicolon is dropped, and JSQLParser, reached only through reflection,
 * parses it to see whether the outermost select body already has a LIMIT with a row count. If it
 * does, the trimmed text is returned unchanged; otherwise " LIMIT n" is appended.
 * outerBodyHasLimitClause is package-visible, and DirectSqlQueryValidator reuses it to require an
 * outer LIMIT. Any parse failure surfaces as DirectSqlValidationException.
 */
package kd.bos.mservice.abi.ai.rest.util;

import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;

import java.lang.reflect.Method;
import java.util.List;

import kd.bos.mservice.abi.ai.param.DirectSqlQueryParam;

/**
 * 仅对最外层 SELECT 检查并补全 {@code LIMIT n}。
 */
public class DirectSqlOuterLimitAppender {

    /**
     * The parser classes are named as strings and resolved with Class.forName, so a missing class
     * shows up at call time as a ClassNotFoundException, which the catch below rewraps as a parse
     * failure.
     */
    private static final String JSQL_PARSER_UTIL = "net.sf.jsqlparser.parser.CCJSqlParserUtil";
    private static final String JSQL_SELECT = "net.sf.jsqlparser.statement.select.Select";

    private DirectSqlOuterLimitAppender() {}

    public static String ensureDefaultOuterLimit(String sql) {
        return ensureDefaultOuterLimit(sql, DirectSqlQueryParam.DEFAULT_APPEND_LIMIT);
    }

    /**
     * @param defaultLimit 仅当需要补 LIMIT 时使用的行数（≥1）
     */
    public static String ensureDefaultOuterLimit(String sql, int defaultLimit) {
        // Null or blank SQL is returned as is, before defaultLimit is even checked.
        if (sql == null || sql.trim().isEmpty()) {
            return sql;
        }
        if (defaultLimit < 1) {
            throw new IllegalArgumentException("defaultLimit must be >= 1");
        }
        String trimmed = sql.trim();
        // Only one trailing semicolon is removed. For example, "SELECT a FROM t;" becomes "SELECT
        // a FROM t", so the result is "SELECT a FROM t LIMIT n" rather than text with the LIMIT
        // after the semicolon.
        if (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        try {
            if (outerSelectHasLimit(trimmed)) {
                return trimmed;
            }
        } catch (DirectSqlValidationException e) {
            // Validation errors pass through unchanged. Any other failure, including the
            // InvocationTargetException raised when the reflective parse call throws, is rewrapped
            // with its cause's message.
            throw e;
        } catch (Exception e) {
            Throwable c = e.getCause() != null ? e.getCause() : e;
            throw new DirectSqlValidationException("SQL 解析失败，无法补全 LIMIT: " + c.getMessage());
        }
        // This point is also reached for statements that parse but are not a Select, because
        // outerSelectHasLimit returns false for them.
        return trimmed + " LIMIT " + defaultLimit;
    }

    private static boolean outerSelectHasLimit(String sql) throws Exception {
        Class<?> utilClz = Class.forName(JSQL_PARSER_UTIL);
        Method parse = utilClz.getMethod("parse", String.class);
        Object stmt = parse.invoke(null, sql);
        Class<?> selectClz = Class.forName(JSQL_SELECT);
        // A statement that is not a Select counts as having no limit.
        if (!selectClz.isInstance(stmt)) {
            return false;
        }
        Method getBody = stmt.getClass().getMethod("getSelectBody");
        Object body = getBody.invoke(stmt);
        return outerBodyHasLimitClause(body);
    }

    /**
     * 穿过 SubSelect / ParenthesedSelect，读取最外层 PlainSelect 或 SetOperationList 上的 LIMIT。
     */
    static boolean outerBodyHasLimitClause(Object body) throws Exception {
        if (body == null) {
            return false;
        }
        // Dispatch uses the simple class name because the parser types are reached only through
        // reflection.
        String name = body.getClass().getSimpleName();
        if ("PlainSelect".equals(name) || "SetOperationList".equals(name)) {
            return limitClausePresent(body);
        }
        // A SubSelect holds its body directly, so the check recurses into it.
        if ("SubSelect".equals(name)) {
            Method getBody = body.getClass().getMethod("getSelectBody");
            return outerBodyHasLimitClause(getBody.invoke(body));
        }
        if ("ParenthesedSelect".equals(name)) {
            // "(SELECT a FROM t) LIMIT 5" carries its LIMIT on the ParenthesedSelect itself.
            if (limitClausePresent(body)) {
                return true;
            }
            // When the brackets themselves carry no LIMIT, the wrapped select decides. For
            // example, "(SELECT a FROM t LIMIT 5)" recurses down to the PlainSelect and returns
            // true.
            Method getSel = body.getClass().getMethod("getSelect");
            Object inner = getSel.invoke(body);
            if (inner == null) {
                return false;
            }
            Method getInnerBody = inner.getClass().getMethod("getSelectBody");
            return outerBodyHasLimitClause(getInnerBody.invoke(inner));
        }
        // Any other body type reports no limit.
        return false;
    }

    private static boolean limitClausePresent(Object plainOrSetOp) throws Exception {
        Method getLimit = plainOrSetOp.getClass().getMethod("getLimit");
        Object limit = getLimit.invoke(plainOrSetOp);
        // JSQLParser 4.x hangs the LIMIT of "SELECT a FROM t UNION SELECT b FROM u LIMIT 5" on the
        // last branch when that branch has no brackets; it still limits the whole set.
        if (limit == null && "SetOperationList".equals(plainOrSetOp.getClass().getSimpleName())) {
            List<?> selects = (List<?>) plainOrSetOp.getClass().getMethod("getSelects").invoke(plainOrSetOp);
            Object last = selects.get(selects.size() - 1);
            try {
                List<?> brackets = (List<?>) plainOrSetOp.getClass().getMethod("getBrackets").invoke(plainOrSetOp);
                // brackets holds one flag per branch, indexed like selects. A bracketed last
                // branch keeps its LIMIT to itself, so "SELECT a FROM t UNION (SELECT b FROM u
                // LIMIT 5)" reports false.
                return !Boolean.TRUE.equals(brackets.get(selects.size() - 1))
                        && "PlainSelect".equals(last.getClass().getSimpleName()) && limitClausePresent(last);
            } catch (NoSuchMethodException ignored) {
                return false;
            }
        }
        if (limit == null) {
            return false;
        }
        Method getRow = limit.getClass().getMethod("getRowCount");
        Object rowCount = getRow.invoke(limit);
        // A Limit object whose row count is null does not count as a LIMIT.
        return rowCount != null;
    }
}
