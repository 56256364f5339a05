// Stand-in for the host platform's runtime parent-child group of an entity (id, parent id and display fields).
package com.kingdee.abi.data.model.runtime;

public class RuntimeParild {

    private String associateName;
    private String idField;
    private String parentIdField;
    private String defaultDisplayField;

    public String getAssociateName() {
        return associateName;
    }

    public String getIdField() {
        return idField;
    }

    public String getParentIdField() {
        return parentIdField;
    }

    public String getDefaultDisplayField() {
        return defaultDisplayField;
    }
}
