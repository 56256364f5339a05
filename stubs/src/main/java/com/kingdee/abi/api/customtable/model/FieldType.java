// Stand-in for the host platform's custom-table field kind.
package com.kingdee.abi.api.customtable.model;

public enum FieldType {
    SIMPLE, COMPLEX_FLEX, COMPLEX_CUSTOM
}
