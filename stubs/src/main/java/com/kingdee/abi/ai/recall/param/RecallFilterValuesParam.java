// Stand-in for the host's filter-value recall request of the recall domain.
package com.kingdee.abi.ai.recall.param;

public class RecallFilterValuesParam {

    private final String query;
    private final String subjectId;
    private final String tableName;
    private final String field;
    private final Integer topK;

    public RecallFilterValuesParam(String query, String subjectId, String tableName, String field, Integer topK) {
        this.query = query;
        this.subjectId = subjectId;
        this.tableName = tableName;
        this.field = field;
        this.topK = topK;
    }

    public String getQuery() {
        return query;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getField() {
        return field;
    }

    public Integer getTopK() {
        return topK;
    }
}
