// Stand-in for the host platform's data-source meta property.
package com.kingdee.abi.datasource.meta;

public class DSMetaProperty {

    private final String name;

    private final DataType dataType;

    public DSMetaProperty(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }
}
