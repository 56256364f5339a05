// Stand-in for the host platform's preview rows of an entity.
package com.kingdee.abi.data.model.vo;

import java.util.List;

public class PreviewDataModel {

    private final List<Object[]> datas;

    public PreviewDataModel(List<Object[]> datas) {
        this.datas = datas;
    }
}
