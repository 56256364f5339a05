// Stand-in for the host platform's runtime property of an entity.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.datasource.meta.DataType;

public class RuntimeProperty {

    private String name;
    private String associateName;
    private String group;
    private DataType inputDataType;

    public String getName() {
        return name;
    }

    public String getAssociateName() {
        return associateName;
    }

    public String getGroup() {
        return group;
    }

    public DataType getInputDataType() {
        return inputDataType;
    }
}
