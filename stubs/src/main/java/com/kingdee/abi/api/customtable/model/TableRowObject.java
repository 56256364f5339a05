// Stand-in for the host platform's table row: field data by name and delete listeners.
package com.kingdee.abi.api.customtable.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.api.customtable.interfaces.ITableRowDeleteListener;

public class TableRowObject {

    private final Map<String, FieldData> fieldDatas;

    private final List<ITableRowDeleteListener> deleteListeners = new ArrayList<ITableRowDeleteListener>();

    public TableRowObject(Map<String, FieldData> fieldDatas) {
        this.fieldDatas = fieldDatas;
    }

    public FieldData getFieldData(String name) {
        return fieldDatas.get(name);
    }

    /** Null when absent or of another type. */
    public <T extends FieldData> T getFieldData(String name, Class<T> type) {
        FieldData fieldData = fieldDatas.get(name);
        return type.isInstance(fieldData) ? type.cast(fieldData) : null;
    }

    public void addDeleteListener(ITableRowDeleteListener listener) {
        deleteListeners.add(listener);
    }

    /** Tells the listeners whether the row was dropped. */
    public void fireRowDeleted(boolean isDeleted) {
        for (ITableRowDeleteListener listener : deleteListeners) {
            listener.onRowDeleted(isDeleted);
        }
    }
}
