// Stand-in for the host's recall domain: recalls tables, fields and values of a subject (an H2 schema) by word overlap with the query.
package com.kingdee.abi.ai.recall.domain;

import com.kingdee.abi.ai.recall.param.GetFieldMetadataParam;
import com.kingdee.abi.ai.recall.param.RecallFilterValuesParam;
import com.kingdee.abi.common.dao.IDBExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ABIRecallDomain {

    /** Recall results by retrieval id, for the schema context and the explanation asked for later. */
    private static final Map<String, Map<String, Object>> RETRIEVALS = new ConcurrentHashMap<String, Map<String, Object>>();

    private static final String COLUMN_SQL = "SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, DATA_TYPE, REMARKS"
            + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";

    private final IDBExecutor dbExecutor;

    public ABIRecallDomain(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public Map<String, Object> recallTables(String subjectId, String query, Integer topK) throws Exception {
        Set<String> words = words(query);
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (String[] table : tablesOf(subjectId)) {
            List<String> matched = matched(words, table[1] + " " + table[2]);
            if (!matched.isEmpty()) {
                Map<String, Object> hit = new LinkedHashMap<String, Object>();
                hit.put("tableName", table[1]);
                hit.put("remarks", table[2]);
                hit.put("score", matched.size());
                hit.put("matchedWords", matched);
                hit.put("schema", table[0]);
                hits.add(hit);
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("subjectId", subjectId);
        result.put("tables", top(hits, topK));
        return remember(query, result);
    }

    public Map<String, Object> recallFields(String query, List<String> tableName, Integer topK) throws Exception {
        Set<String> words = words(query);
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (String name : tableName) {
            String[] table = findTable(null, name);
            if (table == null) {
                continue;
            }
            for (Map<String, Object> column : columnsOf(table)) {
                List<String> matched = matched(words, column.get("fieldName") + " " + column.get("remarks"));
                if (!matched.isEmpty()) {
                    column.put("score", matched.size());
                    column.put("matchedWords", matched);
                    hits.add(column);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("query", query);
        result.put("fields", top(hits, topK));
        return remember(query, result);
    }

    public List<Map<String, Object>> recallFilterValuesBatch(List<RecallFilterValuesParam> params) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (RecallFilterValuesParam param : params) {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("query", param.getQuery());
            result.put("subjectId", param.getSubjectId());
            result.put("tableName", param.getTableName());
            result.put("field", param.getField());
            try {
                String like = "%" + (param.getQuery() == null ? "" : param.getQuery()) + "%";
                result.put("values", distinctValues(param.getSubjectId(), param.getTableName(), param.getField(), like,
                        param.getTopK()));
            } catch (Exception e) {
                result.put("error", e.getMessage());
            }
            results.add(result);
        }
        return results;
    }

    /** Each pair of tables joins on the columns whose names they share. */
    public Map<String, Object> suggestJoins(List<String> tables) throws Exception {
        List<String[]> found = new ArrayList<String[]>();
        for (String name : tables) {
            String[] table = findTable(null, name);
            if (table == null) {
                throw new IllegalArgumentException("table not found: " + name);
            }
            found.add(table);
        }
        List<Map<String, Object>> joins = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < found.size(); i++) {
            for (int j = i + 1; j < found.size(); j++) {
                Set<String> right = new LinkedHashSet<String>();
                for (Map<String, Object> column : columnsOf(found.get(j))) {
                    right.add((String) column.get("fieldName"));
                }
                for (Map<String, Object> column : columnsOf(found.get(i))) {
                    if (right.contains(column.get("fieldName"))) {
                        Map<String, Object> join = new LinkedHashMap<String, Object>();
                        join.put("leftTable", found.get(i)[1]);
                        join.put("rightTable", found.get(j)[1]);
                        join.put("leftField", column.get("fieldName"));
                        join.put("rightField", column.get("fieldName"));
                        joins.add(join);
                    }
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("tables", tables);
        result.put("joins", joins);
        return result;
    }

    public List<Map<String, Object>> getTableMetadataBatch(List<String> tableNames) throws Exception {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (String name : tableNames) {
            String[] table = findTable(null, name);
            if (table == null) {
                Map<String, Object> error = new LinkedHashMap<String, Object>();
                error.put("tableName", name);
                error.put("error", "table not found");
                results.add(error);
            } else {
                results.add(tableInfo(table));
            }
        }
        return results;
    }

    public List<Map<String, Object>> getFieldMetadataBatch(List<GetFieldMetadataParam> params) throws Exception {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (GetFieldMetadataParam param : params) {
            Map<String, Object> field = null;
            String[] table = findTable(null, param.getTableName());
            if (table != null) {
                for (Map<String, Object> column : columnsOf(table)) {
                    if (((String) column.get("fieldName")).equalsIgnoreCase(param.getFieldName())) {
                        field = column;
                    }
                }
            }
            if (field == null) {
                field = new LinkedHashMap<String, Object>();
                field.put("tableName", param.getTableName());
                field.put("fieldName", param.getFieldName());
                field.put("error", "field not found");
            }
            results.add(field);
        }
        return results;
    }

    /** The tables and fields of a recall, written as "table(field type, ...)" lines. */
    public Map<String, Object> buildSchemaContext(String retrievalId) throws Exception {
        Map<String, Object> retrieval = retrieval(retrievalId);
        Map<String, List<String>> fieldsByTable = new LinkedHashMap<String, List<String>>();
        for (Map<String, Object> hit : hits(retrieval, "tables")) {
            String[] table = findTable((String) hit.get("schema"), (String) hit.get("tableName"));
            List<String> fields = new ArrayList<String>();
            for (Map<String, Object> column : columnsOf(table)) {
                fields.add(column.get("fieldName") + " " + column.get("dataType"));
            }
            fieldsByTable.put(table[1], fields);
        }
        for (Map<String, Object> hit : hits(retrieval, "fields")) {
            List<String> fields = fieldsByTable.get(hit.get("tableName"));
            if (fields == null) {
                fields = new ArrayList<String>();
                fieldsByTable.put((String) hit.get("tableName"), fields);
            }
            String field = hit.get("fieldName") + " " + hit.get("dataType");
            if (!fields.contains(field)) {
                fields.add(field);
            }
        }
        StringBuilder context = new StringBuilder();
        for (Map.Entry<String, List<String>> e : fieldsByTable.entrySet()) {
            context.append(e.getKey()).append('(').append(String.join(", ", e.getValue())).append(")\n");
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("retrievalId", retrievalId);
        result.put("schemaContext", context.toString());
        return result;
    }

    /** Why each table or field of a recall was chosen: the query words it matched. */
    public Map<String, Object> explainRetrievalResult(String retrievalId) {
        Map<String, Object> retrieval = retrieval(retrievalId);
        List<String> explanation = new ArrayList<String>();
        for (Map<String, Object> hit : hits(retrieval, "tables")) {
            explanation.add("table " + hit.get("tableName") + " matched " + hit.get("matchedWords"));
        }
        for (Map<String, Object> hit : hits(retrieval, "fields")) {
            explanation.add("field " + hit.get("tableName") + "." + hit.get("fieldName") + " matched " + hit.get("matchedWords"));
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("retrievalId", retrievalId);
        result.put("query", retrieval.get("query"));
        result.put("explanation", explanation);
        return result;
    }

    /** The subject's tables (those named in tablePaths, if given) with their fields (those in fieldPaths "table.field", if given). */
    public Map<String, Object> getAllDatasetInfo(String subjectId, List<String> tablePaths, List<String> fieldPaths)
            throws Exception {
        List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
        for (String[] table : tablesOf(subjectId)) {
            if (tablePaths != null && !containsIgnoreCase(tablePaths, table[1])) {
                continue;
            }
            Map<String, Object> info = tableInfo(table);
            if (fieldPaths != null) {
                List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
                for (Object field : (List<?>) info.get("fields")) {
                    Map<?, ?> column = (Map<?, ?>) field;
                    if (containsIgnoreCase(fieldPaths, table[1] + "." + column.get("fieldName"))) {
                        fields.add((Map<String, Object>) column);
                    }
                }
                info.put("fields", fields);
            }
            tables.add(info);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("subjectId", subjectId);
        result.put("tables", tables);
        return result;
    }

    public Map<String, Object> getTableInfo(String subjectId, String tableName) throws Exception {
        String[] table = findTable(subjectId, tableName);
        if (table == null) {
            throw new IllegalArgumentException("table not found: " + tableName);
        }
        Map<String, Object> result = tableInfo(table);
        result.put("subjectId", subjectId);
        return result;
    }

    public Map<String, Object> getFieldEnumValues(String subjectId, String tableName, List<String> fieldNames, Integer topK)
            throws Exception {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (String fieldName : fieldNames) {
            values.put(fieldName, distinctValues(subjectId, tableName, fieldName, "%", topK));
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("subjectId", subjectId);
        result.put("tableName", tableName);
        result.put("values", values);
        return result;
    }

    private List<Object> distinctValues(String subjectId, String tableName, String fieldName, String like, Integer topK)
            throws Exception {
        String[] table = findTable(subjectId, tableName);
        if (table == null) {
            throw new IllegalArgumentException("table not found: " + tableName);
        }
        String column = null;
        for (Map<String, Object> c : columnsOf(table)) {
            if (((String) c.get("fieldName")).equalsIgnoreCase(fieldName)) {
                column = (String) c.get("fieldName");
            }
        }
        if (column == null) {
            throw new IllegalArgumentException("field not found: " + fieldName);
        }
        // identifiers come from the metadata above, values go as parameters
        String sql = "SELECT DISTINCT " + quote(column) + " FROM " + quote(table[0]) + "." + quote(table[1])
                + " WHERE CAST(" + quote(column) + " AS VARCHAR) LIKE ? ORDER BY 1 LIMIT ?";
        return dbExecutor.query(sql, new Object[] {like, topK == null ? Integer.MAX_VALUE : topK}, rs -> {
            List<Object> values = new ArrayList<Object>();
            while (rs.next()) {
                values.add(rs.getObject(1));
            }
            return values;
        });
    }

    /** schema, name, remarks of every table of the subject. */
    private List<String[]> tablesOf(String subjectId) throws Exception {
        return dbExecutor.query("SELECT TABLE_SCHEMA, TABLE_NAME, REMARKS FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE UPPER(TABLE_SCHEMA) = UPPER(?) ORDER BY TABLE_NAME", new Object[] {subjectId}, ABIRecallDomain::tables);
    }

    /** A table by name ("schema.table" or a bare name), in the subject when one is given. */
    private String[] findTable(String subjectId, String tableName) throws Exception {
        String schema = subjectId;
        String name = tableName;
        if (schema == null && tableName.contains(".")) {
            schema = tableName.substring(0, tableName.indexOf('.'));
            name = tableName.substring(tableName.indexOf('.') + 1);
        }
        List<String[]> tables = dbExecutor.query("SELECT TABLE_SCHEMA, TABLE_NAME, REMARKS FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE UPPER(TABLE_NAME) = UPPER(?) AND (? IS NULL OR UPPER(TABLE_SCHEMA) = UPPER(?))"
                + " AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA' ORDER BY TABLE_SCHEMA",
                new Object[] {name, schema, schema}, ABIRecallDomain::tables);
        return tables.isEmpty() ? null : tables.get(0);
    }

    private List<Map<String, Object>> columnsOf(String[] table) throws Exception {
        return dbExecutor.query(COLUMN_SQL, new Object[] {table[0], table[1]}, rs -> {
            List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
            while (rs.next()) {
                Map<String, Object> column = new LinkedHashMap<String, Object>();
                column.put("tableName", rs.getString("TABLE_NAME"));
                column.put("fieldName", rs.getString("COLUMN_NAME"));
                column.put("dataType", rs.getString("DATA_TYPE"));
                column.put("remarks", rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"));
                columns.add(column);
            }
            return columns;
        });
    }

    private Map<String, Object> tableInfo(String[] table) throws Exception {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("tableName", table[1]);
        info.put("remarks", table[2]);
        info.put("fields", columnsOf(table));
        return info;
    }

    private static List<String[]> tables(ResultSet rs) throws SQLException {
        List<String[]> tables = new ArrayList<String[]>();
        while (rs.next()) {
            tables.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3) == null ? "" : rs.getString(3)});
        }
        return tables;
    }

    private static Map<String, Object> remember(String query, Map<String, Object> result) {
        String retrievalId = UUID.randomUUID().toString();
        result.put("retrievalId", retrievalId);
        Map<String, Object> retrieval = new LinkedHashMap<String, Object>(result);
        retrieval.put("query", query);
        RETRIEVALS.put(retrievalId, retrieval);
        return result;
    }

    private static Map<String, Object> retrieval(String retrievalId) {
        Map<String, Object> retrieval = retrievalId == null ? null : RETRIEVALS.get(retrievalId);
        if (retrieval == null) {
            throw new IllegalArgumentException("unknown retrievalId: " + retrievalId);
        }
        return retrieval;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> hits(Map<String, Object> retrieval, String key) {
        Object hits = retrieval.get(key);
        return hits == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) hits;
    }

    /** The query's words: runs of letters or digits, and each CJK character alone. */
    private static Set<String> words(String query) {
        Set<String> words = new LinkedHashSet<String>();
        if (query == null) {
            return words;
        }
        for (String word : query.toLowerCase().split("[^\\p{L}\\p{N}_]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
            for (char c : word.toCharArray()) {
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    words.add(String.valueOf(c));
                }
            }
        }
        return words;
    }

    private static List<String> matched(Set<String> words, String text) {
        String lower = text.toLowerCase();
        List<String> matched = new ArrayList<String>();
        for (String word : words) {
            if (lower.contains(word)) {
                matched.add(word);
            }
        }
        return matched;
    }

    private static List<Map<String, Object>> top(List<Map<String, Object>> hits, Integer topK) {
        hits.sort((a, b) -> ((Integer) b.get("score")).compareTo((Integer) a.get("score")));
        return topK == null || topK >= hits.size() ? hits : new ArrayList<Map<String, Object>>(hits.subList(0, Math.max(0, topK)));
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) {
            if (s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
