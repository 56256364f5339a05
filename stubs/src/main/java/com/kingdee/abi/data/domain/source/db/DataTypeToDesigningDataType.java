// Stand-in for the host platform's mapping between design-time and runtime data types.
package com.kingdee.abi.data.domain.source.db;

import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.datasource.meta.DataType;

public final class DataTypeToDesigningDataType {

    private DataTypeToDesigningDataType() {
    }

    /** Null stays null. */
    public static DataType designtimeToRuntime(DesigningDataType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case NUMBER:
                return DataType.NUMBER;
            case DATETIME:
                return DataType.DATETIME;
            default:
                return DataType.STRING;
        }
    }
}
