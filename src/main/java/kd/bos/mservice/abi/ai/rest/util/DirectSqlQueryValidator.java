/*
 * Checks that SQL submitted for direct execution is a single read-only SELECT, optionally led by
 * WITH, within configured caps, and throws DirectSqlValidationException otherwise. Two passes run
 * in order. The text pass strips comments, requires a leading WITH or SELECT, masks quoted text,
 * rejects forbidden keywords and rejects anything after a semicolon. The AST pass then reparses
 * the trimmed original through JSQLParser by reflection and walks CTEs, set operations, and FROM
 * and JOIN subqueries. The walk rejects star items and too many columns, checks each numeric LIMIT
 * against the cap, and finally requires a LIMIT on the outermost select, using
 * DirectSqlOuterLimitAppender.
 */
package kd.bos.mservice.abi.ai.rest.util;

import com.kingdee.abi.ai.recall.domain.support.DirectSqlValidationException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import kd.bos.mservice.abi.ai.param.DirectSqlQueryParam;

public class DirectSqlQueryValidator {

    private static final String JSQL_PARSER_UTIL = "net.sf.jsqlparser.parser.CCJSqlParserUtil";
    private static final String JSQL_SELECT = "net.sf.jsqlparser.statement.select.Select";

    /** 块注释 / * ... * / */
    private static final Pattern BLOCK_COMMENT =
            Pattern.compile("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/", Pattern.DOTALL);
    /** 行注释（-- 至行尾；不支持 MySQL 的 # 注释） */
    private static final Pattern LINE_COMMENT = Pattern.compile("--[^\\n]*");

    /** 合法首段：WITH ... AS 或 SELECT（用 \b 避免 selection / with_clause 误判） */
    private static final Pattern ALLOWED_LEADING_STATEMENT =
            Pattern.compile("(?is)^\\s*(with|select)\\b");

    /** 非 SELECT 禁止的关键字（按词边界匹配；含 SELECT ... INTO，不含 REPLACE(...) 函数与 comment 列名） */
    private static final Pattern FORBIDDEN_NON_SELECT_KEYWORD = Pattern.compile(
            "\\b(delete|insert|update|create|drop|alter|truncate|merge|replace(?!\\s*\\()|"
                    + "grant|revoke|execute|call|attach|detach|vacuum|analyze|"
                    + "copy|pragma|rename|comment(?=\\s+on\\b)|commit|rollback|begin|savepoint|"
                    + "explain|prepare|declare|use|show|describe|load|unload|"
                    + "import|export|upsert|into)\\b",
            Pattern.CASE_INSENSITIVE);

    private DirectSqlQueryValidator() {}

    /**
     * 与 {@link #validate(String, DirectSqlQueryParam)} 相同，使用 {@link DirectSqlQueryParam#DEFAULT}。
     */
    public static void validate(String sql) {
        // Supplies the default caps object, which is read for the column count and LIMIT size
        // limits.
        validate(sql, DirectSqlQueryParam.DEFAULT);
    }

    /**
     * 校验 SQL（注释剥离 → 关键字护栏 → AST），非法抛 {@link DirectSqlValidationException}。
     */
    public static void validate(String sql, DirectSqlQueryParam limits) {
        // Delegates to validateWithAst, so both public validate overloads apply the same checks.
        validateWithAst(sql, limits);
    }

    public static void validateWithAst(String sql, DirectSqlQueryParam limits) {
        // limits is checked before sql. A null limits therefore throws IllegalArgumentException
        // even for blank SQL, while blank SQL with valid limits is a DirectSqlValidationException.
        if (limits == null) {
            throw new IllegalArgumentException("limits不能为空");
        }
        if (sql == null || sql.trim().isEmpty()) {
            throw new DirectSqlValidationException("sql不能为空");
        }
        // Comments are stripped only for the text checks; the AST pass below parses the trimmed
        // original with its comments still in place.
        String analyzed = stripComments(sql.trim());
        // The text guard runs first, so a forbidden keyword or a second statement is rejected
        // before any parser class is loaded.
        validateSelectOnlySql(analyzed);
        try {
            AstByReflection.validate(sql.trim(), limits);
        } catch (DirectSqlValidationException e) {
            throw e;
        } catch (Exception e) {
            // An exception thrown inside a reflectively invoked parser method arrives wrapped in
            // InvocationTargetException, so the cause's message is reported when there is one.
            Throwable c = e.getCause() != null ? e.getCause() : e;
            throw new DirectSqlValidationException("SQL 解析失败（AST）: " + c.getMessage());
        }
    }

    /**
     * 通过反射调用 JSQLParser，对 SQL 做 AST 级校验（LIMIT、SELECT *、列数等）。
     */
    private static class AstByReflection {

        static void validate(String sql, DirectSqlQueryParam limits) throws Exception {
            Class<?> utilClz = Class.forName(JSQL_PARSER_UTIL);
            Method parse = utilClz.getMethod("parse", String.class);
            Object stmt = parse.invoke(null, sql);

            Class<?> selectClz = Class.forName(JSQL_SELECT);
            // A statement that parses but is not a Select is rejected here. This is the AST-level
            // counterpart of the leading-keyword check.
            if (!selectClz.isInstance(stmt)) {
                throw new DirectSqlValidationException("仅允许 SELECT 查询语句");
            }

            // The AtomicInteger is a mutable counter shared through the recursion. It counts every
            // LIMIT with a row count, whether in CTEs, FROM/JOIN subqueries or set-operation
            // branches; each of them is checked against the cap.
            AtomicInteger limitClauseCount = new AtomicInteger(0);
            // CTE bodies, including CTEs nested inside CTEs, are validated before the main body. A
            // star item, an oversized column list or an over-cap LIMIT inside a CTE therefore
            // fails first.
            processWithItems(stmt, limitClauseCount, limits);

            Object bodyOrSelf = resolveSelectBody(stmt);
            validateSelectBody(bodyOrSelf, limitClauseCount, limits);

            // Only a LIMIT on the outermost select bounds the result; one inside a CTE, a subquery
            // or a bracketed set-operation branch does not.
            if (!DirectSqlOuterLimitAppender.outerBodyHasLimitClause(bodyOrSelf)) {
                // SQL 必须包含 LIMIT 且须为具体数字
                throw new DirectSqlValidationException("SQL 必须包含 LIMIT 且须为具体数字，例如 LIMIT 100");
            }
        }

        private static Object resolveSelectBody(Object select) throws Exception {
            Method m = select.getClass().getMethod("getSelectBody");
            return m.invoke(select);
        }

        private static void processWithItems(
                Object select, AtomicInteger limitClauseCount, DirectSqlQueryParam limits) throws Exception {
            // When getWithItemsList returns null there is no WITH clause to walk, which also ends
            // the recursion.
            Method m = select.getClass().getMethod("getWithItemsList");
            @SuppressWarnings("unchecked")
            List<?> list = (List<?>) m.invoke(select);
            if (list == null) {
                return;
            }
            // Each CTE's own WITH items are handled before its body, in the same order as at the
            // top level.
            for (Object wi : list) {
                Object innerSelect = tryWithItemInnerSelect(wi);
                if (innerSelect != null) {
                    processWithItems(innerSelect, limitClauseCount, limits);
                    Object body = resolveSelectBody(innerSelect);
                    validateSelectBody(body, limitClauseCount, limits);
                }
            }
        }

        /**
         * The query of a WITH item is read through getSubSelect if that method exists, else
         * through getSelect. If neither exists, the NoSuchMethodException from getSelect
         * propagates and validateWithAst reports it as an AST parse failure.
         */
        private static Object tryWithItemInnerSelect(Object withItem) throws Exception {
            try {
                Method sub = withItem.getClass().getMethod("getSubSelect");
                return sub.invoke(withItem);
            } catch (NoSuchMethodException ignored) {
                Method sel = withItem.getClass().getMethod("getSelect");
                return sel.invoke(withItem);
            }
        }

        private static void validateSelectBody(
                Object body, AtomicInteger limitClauseCount, DirectSqlQueryParam limits) throws Exception {
            if (body == null) {
                return;
            }
            // Dispatch is by simple class name. A SubSelect carries its body directly, while a
            // ParenthesedSelect wraps a full Select that can have its own WITH list.
            String name = body.getClass().getSimpleName();
            if ("PlainSelect".equals(name)) {
                validatePlainSelect(body, limitClauseCount, limits);
            } else if ("SetOperationList".equals(name)) {
                validateSetOperationList(body, limitClauseCount, limits);
            } else if ("SubSelect".equals(name)) {
                Method getBody = body.getClass().getMethod("getSelectBody");
                Object inner = getBody.invoke(body);
                validateSelectBody(inner, limitClauseCount, limits);
            } else if ("ParenthesedSelect".equals(name)) {
                // ParenthesedSelect：先经 getSelect() 取出内层 Select，再取其 body
                Method getSel = body.getClass().getMethod("getSelect");
                Object inner = getSel.invoke(body);
                if (inner != null) {
                    // A bracketed select may begin with WITH, so its CTEs are validated as well.
                    processWithItems(inner, limitClauseCount, limits);
                    validateSelectBody(resolveSelectBody(inner), limitClauseCount, limits);
                }
            }
        }

        private static void validatePlainSelect(
                Object ps, AtomicInteger limitClauseCount, DirectSqlQueryParam limits) throws Exception {
            // The star check runs on every item before the count check. For example, "SELECT *, a"
            // fails for the star whatever the column cap is.
            Method getItems = ps.getClass().getMethod("getSelectItems");
            @SuppressWarnings("unchecked")
            List<Object> items = (List<Object>) getItems.invoke(ps);
            if (items != null) {
                for (Object item : items) {
                    if (isStarSelectItem(item)) {
                        throw new DirectSqlValidationException("不允许使用 SELECT *，请显式列出字段");
                    }
                }
                // Each select item counts once, whether it is a column, an expression or an
                // aggregate. With a cap of 10, eleven items fail.
                if (items.size() > limits.getMaxSelectColumns()) {
                    throw new DirectSqlValidationException(
                            "查询列不能超过 " + limits.getMaxSelectColumns() + " 列，当前为 " + items.size() + " 列");
                }
            }

            Method getLimit = ps.getClass().getMethod("getLimit");
            Object limit = getLimit.invoke(ps);
            // Only a LIMIT with a row count is counted and checked against the cap.
            if (limit != null) {
                Method getRow = limit.getClass().getMethod("getRowCount");
                Object rowCount = getRow.invoke(limit);
                if (rowCount != null) {
                    limitClauseCount.incrementAndGet();
                    checkLimitExpression(rowCount, limits);
                }
            }

            // FROM and JOIN items are descended into only when they are SubSelect or
            // ParenthesedSelect; other items are not checked.
            Method getFrom = ps.getClass().getMethod("getFromItem");
            Object from = getFrom.invoke(ps);
            validateFromItem(from, limitClauseCount, limits);

            Method getJoins = ps.getClass().getMethod("getJoins");
            @SuppressWarnings("unchecked")
            List<Object> joins = (List<Object>) getJoins.invoke(ps);
            if (joins != null) {
                for (Object j : joins) {
                    Method getRight = j.getClass().getMethod("getRightItem");
                    Object right = getRight.invoke(j);
                    validateFromItem(right, limitClauseCount, limits);
                }
            }

            // WHERE, HAVING and QUALIFY expressions go to scanExpressionTree. A getter that the
            // parser's PlainSelect lacks is skipped.
            invokeScanExpression(ps, "getWhere", limitClauseCount);
            invokeScanExpression(ps, "getHaving", limitClauseCount);
            try {
                invokeScanExpression(ps, "getQualify", limitClauseCount);
            } catch (NoSuchMethodException ignored) {
                // 无 getQualify 时忽略
            }
        }

        private static void invokeScanExpression(Object ps, String getter, AtomicInteger limitClauseCount)
                throws Exception {
            Method m;
            try {
                m = ps.getClass().getMethod(getter);
            } catch (NoSuchMethodException e) {
                return;
            }
            Object expr = m.invoke(ps);
            scanExpressionTree(expr, limitClauseCount);
        }

        private static void validateSetOperationList(
                Object sol, AtomicInteger limitClauseCount, DirectSqlQueryParam limits) throws Exception {
            Method getSelects = sol.getClass().getMethod("getSelects");
            @SuppressWarnings("unchecked")
            List<Object> selects = (List<Object>) getSelects.invoke(sol);
            if (selects != null) {
                // Each branch is validated like any other body. Then the set's own LIMIT, such as
                // the 5 in "(SELECT a FROM t) UNION (SELECT b FROM u) LIMIT 5", is counted and
                // checked against the cap.
                for (Object sb : selects) {
                    validateSelectBody(sb, limitClauseCount, limits);
                }
            }
            Method getLimit = sol.getClass().getMethod("getLimit");
            Object limit = getLimit.invoke(sol);
            if (limit != null) {
                Method getRow = limit.getClass().getMethod("getRowCount");
                Object rowCount = getRow.invoke(limit);
                if (rowCount != null) {
                    limitClauseCount.incrementAndGet();
                    checkLimitExpression(rowCount, limits);
                }
            }
        }

        private static void validateFromItem(
                Object fromItem, AtomicInteger limitClauseCount, DirectSqlQueryParam limits) throws Exception {
            if (fromItem == null) {
                return;
            }
            String name = fromItem.getClass().getSimpleName();
            if ("SubSelect".equals(name)) {
                Method getBody = fromItem.getClass().getMethod("getSelectBody");
                validateSelectBody(getBody.invoke(fromItem), limitClauseCount, limits);
            } else if ("ParenthesedSelect".equals(name)) {
                Method getSel = fromItem.getClass().getMethod("getSelect");
                Object inner = getSel.invoke(fromItem);
                if (inner != null) {
                    processWithItems(inner, limitClauseCount, limits);
                    validateSelectBody(resolveSelectBody(inner), limitClauseCount, limits);
                }
            }
        }

        /**
         * A star is recognised either as the item's own class or as the expression the item wraps,
         * so * and t.* are caught in both shapes. An item without getExpression, or whose
         * expression is null, is not a star.
         */
        private static boolean isStarSelectItem(Object item) {
            String n = item.getClass().getSimpleName();
            if ("AllColumns".equals(n) || "AllTableColumns".equals(n)) {
                return true;
            }
            try {
                Method getExpr = item.getClass().getMethod("getExpression");
                Object expr = getExpr.invoke(item);
                if (expr == null) {
                    return false;
                }
                String en = expr.getClass().getSimpleName();
                return "AllColumns".equals(en) || "AllTableColumns".equals(en);
            } catch (ReflectiveOperationException ignored) {
                return false;
            }
        }

        private static void scanExpressionTree(Object expr, AtomicInteger limitClauseCount) {
            // 当前不做表达式扫描
        }

        /**
         * Only numeric literals pass, optionally with a leading plus. With a cap of 500, LIMIT 100
         * passes, LIMIT 1000 fails, LIMIT 10.0 is taken as 10, and LIMIT 2.5 and LIMIT -5 fail. A
         * placeholder or expression such as ? or 5+5 falls to the final else.
         */
        private static void checkLimitExpression(Object rowCount, DirectSqlQueryParam limits) {
            String type = rowCount.getClass().getSimpleName();
            long n;
            if ("LongValue".equals(type)) {
                try {
                    // invoke boxes the primitive result, so it is read through Number.
                    n = ((Number) rowCount.getClass().getMethod("getValue").invoke(rowCount)).longValue();
                } catch (ReflectiveOperationException e) {
                    throw new DirectSqlValidationException("LIMIT 须为具体正整数");
                }
            } else if ("DoubleValue".equals(type)) {
                try {
                    double d = ((Number) rowCount.getClass().getMethod("getValue").invoke(rowCount)).doubleValue();
                    // Rejects fractions and values below 1, for example 2.5 or 0.0.
                    if (d < 1 || d != Math.floor(d)) {
                        throw new DirectSqlValidationException("LIMIT 须为具体正整数");
                    }
                    n = (long) d;
                } catch (ReflectiveOperationException e) {
                    throw new DirectSqlValidationException("LIMIT 须为具体正整数");
                }
            } else if ("SignedExpression".equals(type)) {
                try {
                    // getSign returns a char, which invoke boxes as a Character; the cast unboxes
                    // it.
                    char sign = (char) rowCount.getClass().getMethod("getSign").invoke(rowCount);
                    if (sign == '-') {
                        throw new DirectSqlValidationException("LIMIT 须为具体正整数");
                    }
                    Object inner = rowCount.getClass().getMethod("getExpression").invoke(rowCount);
                    // With a plus sign, the check recurses into the operand, and that call applies
                    // the cap itself. That is why the branch returns right after.
                    checkLimitExpression(inner, limits);
                } catch (DirectSqlValidationException e) {
                    throw e;
                } catch (ReflectiveOperationException e) {
                    throw new DirectSqlValidationException("LIMIT 须为具体正整数");
                }
                return;
            } else {
                throw new DirectSqlValidationException("LIMIT 须为具体正整数");
            }
            // The cap applies to every counted LIMIT, inner ones included. With a cap of 1000,
            // LIMIT 1001 inside a CTE is rejected.
            if (n > limits.getMaxLimitInSql()) {
                throw new DirectSqlValidationException(
                        "LIMIT 行数不能超过 " + limits.getMaxLimitInSql() + "，当前为 " + n);
            }
        }
    }

    private static void validateSelectOnlySql(String analyzed) {
        String t = analyzed.trim();
        // ALLOWED_LEADING_STATEMENT is anchored with ^ and needs a word boundary. "select a" and
        // "WITH x AS" pass, while "selection" or "explain select" fail.
        if (!ALLOWED_LEADING_STATEMENT.matcher(t).find()) {
            throw new DirectSqlValidationException(
                    "仅允许 SELECT 查询（可使用 WITH ... AS (...)），"
                            + "不允许 DELETE、INSERT、UPDATE、CREATE、ALTER 等其他语句");
        }
        // The leading check runs on the unmasked text, but the keyword and semicolon checks run on
        // masked text. Words or semicolons inside quotes are therefore ignored; for example, WHERE
        // note = 'a; drop' passes both.
        String masked = maskQuotedStrings(t);
        // Keywords match as whole words in any case. INTO catches SELECT ... INTO, REPLACE is
        // allowed only when an opening bracket follows, and COMMENT is flagged only before ON. Any
        // bare identifier spelled like a listed word, such as an alias named show, is rejected as
        // well.
        if (FORBIDDEN_NON_SELECT_KEYWORD.matcher(masked).find()) {
            throw new DirectSqlValidationException(
                    "不允许 DELETE、INSERT、UPDATE、CREATE、ALTER、DROP 等非 SELECT 类语句");
        }
        validateAtMostOneStatement(masked);
    }

    private static void validateAtMostOneStatement(String t) {
        // Only the first semicolon matters. "SELECT 1; " passes because only blanks follow it,
        // while "SELECT 1; SELECT 2" is rejected.
        int idx = t.indexOf(';');
        if (idx < 0) {
            return;
        }
        if (!t.substring(idx + 1).trim().isEmpty()) {
            throw new DirectSqlValidationException("不允许一次提交多条 SQL 语句");
        }
    }

    /**
     * 将单引号、双引号内内容替换为空格，避免 VALUES ('DELETE ...') 误伤关键字扫描。
     */
    private static String maskQuotedStrings(String sql) {
        // Quote characters and everything between them become spaces, so the output keeps the
        // input's length. A quote of one kind inside the other kind is treated as content. A
        // doubled '' closes and reopens the string, so its contents stay masked.
        StringBuilder sb = new StringBuilder(sql.length());
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (!inDouble && c == '\'') {
                inSingle = !inSingle;
                sb.append(' ');
            } else if (!inSingle && c == '"') {
                inDouble = !inDouble;
                sb.append(' ');
            } else if (!inSingle && !inDouble) {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    private static String stripComments(String sql) {
        String s = BLOCK_COMMENT.matcher(sql).replaceAll(" ");
        s = LINE_COMMENT.matcher(s).replaceAll(" ");
        return s;
    }
}
