// Stand-in for the host platform's preview rows of an entity, with their column names when known.
package com.kingdee.abi.data.model.vo;

import java.util.List;

public class PreviewDataModel {

    private final List<String> columns;

    private final List<Object[]> datas;

    public PreviewDataModel(List<Object[]> datas) {
        this(null, datas);
    }

    public PreviewDataModel(List<String> columns, List<Object[]> datas) {
        this.columns = columns;
        this.datas = datas;
    }

    public List<Object[]> getDatas() {
        return datas;
    }
}
