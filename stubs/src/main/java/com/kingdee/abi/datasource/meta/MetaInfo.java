// Stand-in for the host platform's column description of a data set: field names, display names and types.
package com.kingdee.abi.datasource.meta;

import java.util.List;

public class MetaInfo {

    private final List<String> fields;
    private final List<String> displayNames;
    private final List<DataType> dataTypes;

    public MetaInfo(List<String> fields, List<String> displayNames, List<DataType> dataTypes) {
        this.fields = fields;
        this.displayNames = displayNames;
        this.dataTypes = dataTypes;
    }

    public List<String> getFields() {
        return fields;
    }
}
