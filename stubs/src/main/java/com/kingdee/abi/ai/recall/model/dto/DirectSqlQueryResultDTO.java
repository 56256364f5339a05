// Stand-in for the host's direct-SQL query result: the rows as column-name maps.
package com.kingdee.abi.ai.recall.model.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DirectSqlQueryResultDTO {

    private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public int getRowCount() {
        return rows.size();
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }
}
