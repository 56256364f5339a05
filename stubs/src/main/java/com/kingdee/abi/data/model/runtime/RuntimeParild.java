// Stand-in for the host platform's runtime parent-child group of an entity (id, parent id and display fields).
package com.kingdee.abi.data.model.runtime;

public class RuntimeParild {

    private final String associateName;
    private final String idField;
    private final String parentIdField;
    private final String defaultDisplayField;

    public RuntimeParild(String associateName, String idField, String parentIdField, String defaultDisplayField) {
        this.associateName = associateName;
        this.idField = idField;
        this.parentIdField = parentIdField;
        this.defaultDisplayField = defaultDisplayField;
    }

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
