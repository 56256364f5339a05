// Stand-in for the host platform's row data callback: takes each processed row.
package com.kingdee.abi.data.domain.source.dataset;

import java.util.Map;

import com.kingdee.abi.api.customtable.model.FieldData;

public interface IRowDataHandleCallBack {

    void handle(Map<String, FieldData> rowData);
}
