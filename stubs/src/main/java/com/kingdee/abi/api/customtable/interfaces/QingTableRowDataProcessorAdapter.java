// Stand-in for the host platform's table row data processor adapter: every step does nothing unless overridden.
package com.kingdee.abi.api.customtable.interfaces;

import java.util.Map;

import com.kingdee.abi.api.customtable.model.TableRowObject;

public abstract class QingTableRowDataProcessorAdapter implements IQingTableRowDataProcessor {

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
    }

    @Override
    public void processRow(TableRowObject row) {
    }

    @Override
    public void dispose() {
    }
}
