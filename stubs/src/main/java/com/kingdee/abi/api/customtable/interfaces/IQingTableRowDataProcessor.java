// Stand-in for the host platform's table row data processor extension interface.
package com.kingdee.abi.api.customtable.interfaces;

import java.util.Map;

import com.kingdee.abi.api.customtable.model.TableRowObject;

public interface IQingTableRowDataProcessor {

    void prepareParamDatas(Map<String, Object> params);

    void processRow(TableRowObject row);

    void dispose();
}
