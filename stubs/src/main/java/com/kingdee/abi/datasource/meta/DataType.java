// Stand-in for the host platform's runtime data type.
package com.kingdee.abi.datasource.meta;

public enum DataType {
    STRING, NUMBER, INT, DATETIME, DATE, BOOLEAN
}
