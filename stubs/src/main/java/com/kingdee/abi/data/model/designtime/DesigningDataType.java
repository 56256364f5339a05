// Stand-in for the host platform's design-time data type.
package com.kingdee.abi.data.model.designtime;

import com.kingdee.abi.data.exception.ModelParseException;

public enum DesigningDataType {
    STRING, NUMBER, DATETIME;

    public static DesigningDataType fromPersistence(String name) throws ModelParseException {
        for (DesigningDataType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        throw new ModelParseException("unknown designing data type: " + name);
    }
}
