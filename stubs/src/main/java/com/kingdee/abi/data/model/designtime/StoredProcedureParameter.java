// Stand-in for the host platform's stored procedure parameter: name and SQL type name.
package com.kingdee.abi.data.model.designtime;

public class StoredProcedureParameter {

    private final String name;

    private final String dataType;

    public StoredProcedureParameter(String name, String dataType) {
        this.name = name;
        this.dataType = dataType;
    }
}
