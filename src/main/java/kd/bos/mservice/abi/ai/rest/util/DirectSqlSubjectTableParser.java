package kd.bos.mservice.abi.ai.rest.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从直出 SQL 中解析主题域与表名，并剥离与 subjectId 等价的前缀。
 */
public class DirectSqlSubjectTableParser {

    /**
     * Group 1 is the text before the first dot and group 2 is the table up to whitespace, a comma,
     * ")" or ";". Quotes around either part are optional, and group 2 may itself contain dots:
     * "from a.b.c" yields a and "b.c".
     */
    private static final Pattern FROM_QUALIFIED_TABLE = Pattern.compile(
            "\\bfrom\\s+(?:[`\"'])?([^`\"'\\s.]+)(?:[`\"'])?\\s*\\.\\s*(?:[`\"'])?([^`\"'\\s,);]+)(?:[`\"'])?",
            Pattern.CASE_INSENSITIVE);

    private DirectSqlSubjectTableParser() {
    }

    /**
     * 解析第一个 {@code FROM subjectId.table}（大小写不敏感）。
     */
    public static QualifiedTableRef parseFirstQualifiedTableAfterFrom(String sql) {
        // Returns null for null or empty SQL and when no qualified FROM is found, so callers must
        // handle null.
        if (sql == null || sql.isEmpty()) {
            return null;
        }
        // Line comments are removed first so that a "from x.y" inside a "--" comment is not taken
        // as the first match. Block comments are left as they are.
        String normalized = stripSimpleLineComments(sql);
        Matcher m = FROM_QUALIFIED_TABLE.matcher(normalized);
        if (!m.find()) {
            return null;
        }
        return new QualifiedTableRef(m.group(1), m.group(2));
    }

    /**
     * 去掉与当前 subjectId 字面量等价的前缀（不区分大小写）：
     * <ul>
     *   <li>双引号：<code>"subjectId".table</code></li>
     *   <li>反引号：<code>`subjectId`.table</code></li>
     *   <li>不带引号：<code>subjectId.table</code></li>
     * </ul>
     * <p>传入的 subjectId 若带多余的引号包裹，会先剥皮再剥离 SQL 前缀。</p>
     * <p>字符串字面量 <code>'...'</code> 内不解析前缀。</p>
     */
    public static String stripSubjectIdPrefix(String sql, String subjectId) {
        if (sql == null || subjectId == null || subjectId.isEmpty()) {
            return sql;
        }
        String id = normalizeSubjectIdArg(subjectId);
        if (id.isEmpty()) {
            return sql;
        }
        Pattern prefix = compileSubjectIdPrefixPattern(id);
        StringBuilder out = new StringBuilder(sql.length());
        int i = 0;
        boolean inSingle = false;
        // Single quotes are copied and toggle inSingle, so text inside '...' is never rewritten. A
        // doubled '' toggles twice and ends in the same state.
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                inSingle = !inSingle;
                out.append(c);
                i++;
                continue;
            }
            if (inSingle) {
                out.append(c);
                i++;
                continue;
            }
            // The prefix regex runs on each maximal run between quotes, so a match can never span
            // a quote.
            int j = i;
            while (j < sql.length() && sql.charAt(j) != '\'') {
                j++;
            }
            String chunk = sql.substring(i, j);
            out.append(prefix.matcher(chunk).replaceAll(""));
            i = j;
        }
        return out.toString();
    }

    /**
     * 去掉 subjectId 常见的误包裹：
     * <ul>
     *   <li>外层双引号或单引号 → 去一层外层引号</li>
     *   <li>转义双引号 <code>\"...\"</code> → 去掉转义引号</li>
     * </ul>
     * 循环处理，直到无法再去皮。
     */
    private static String normalizeSubjectIdArg(String subjectId) {
        String s = subjectId == null ? "" : subjectId.trim();
        // The loop ends because each peel shortens s by at least two characters. For example,
        // '"s1"' becomes "s1" and then s1.
        while (true) {
            String peeled = stripOneLayerOfSubjectIdWrapping(s);
            if (peeled == null) {
                break;
            }
            s = peeled.trim();
        }
        return s;
    }

    /**
     * @return 去掉一层包裹后的内容；若无包裹可剥则返回 {@code null}
     */
    private static String stripOneLayerOfSubjectIdWrapping(String s) {
        // Requiring length >= 4 keeps the opening and closing escape pairs from overlapping.
        if (s.length() >= 4 && s.startsWith("\\\"") && s.endsWith("\\\"")) {
            return s.substring(2, s.length() - 2);
        }
        if (s.length() >= 2) {
            char first = s.charAt(0);
            char last = s.charAt(s.length() - 1);
            if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
                return s.substring(1, s.length() - 1);
            }
        }
        return null;
    }

    private static Pattern compileSubjectIdPrefixPattern(String id) {
        String q = Pattern.quote(id);
        // There are three alternatives: a double-quoted id with optional spaces before the dot, a
        // backquoted id that allows spaces inside the backquotes, and a bare id after a word
        // boundary, so "xs1." is not cut for id s1.
        String regex = "(?i)(?:"
                + "\"" + q + "\"\\s*\\.|"
                + "`\\s*" + q + "\\s*`\\s*\\.|"
                + "\\b" + q + "\\."
                + ")";
        return Pattern.compile(regex);
    }

    private static String stripSimpleLineComments(String sql) {
        // String literals are kept, so a "--" inside one is no comment. The comment is replaced
        // with a space so the tokens on either side stay separated.
        return sql.replaceAll("('(?:[^']|'')*')|--[^\\n]*", "$1 ");
    }

    public static class QualifiedTableRef {
        private final String subjectId;
        private final String tableName;

        public QualifiedTableRef(String subjectId, String tableName) {
            this.subjectId = subjectId;
            this.tableName = tableName;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public String getTableName() {
            return tableName;
        }
    }
}
