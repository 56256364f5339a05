// Stand-in for the host platform's preview data: column names and rows.
package com.kingdee.abi.data.model.vo;

import java.util.List;

public class PreviewDataModel {

    private final List<String> columns;

    private final List<Object[]> rows;

    public PreviewDataModel(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }
}
