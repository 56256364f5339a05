// Stand-in for the host platform's conversion of a raw value to a field's data type.
package com.kingdee.abi.data.util;

import com.kingdee.abi.datasource.meta.DataType;

public final class OutputDataTypeUtils {

    private OutputDataTypeUtils() {
    }

    public static Object handle(DataType dataType, Object value) {
        if (value == null || dataType == null) {
            return value;
        }
        switch (dataType) {
            case STRING:
                return String.valueOf(value);
            case INT:
                try {
                    return Integer.valueOf(String.valueOf(value).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            default:
                return value;
        }
    }
}
