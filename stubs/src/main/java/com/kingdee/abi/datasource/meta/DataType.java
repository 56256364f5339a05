// Stand-in for the host platform's data types of data-set fields.
package com.kingdee.abi.datasource.meta;

public enum DataType {
    STRING, INT, NUMBER, DATETIME, DATE, BOOLEAN
}
