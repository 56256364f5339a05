// Stand-in for the host platform's design-time foreign key.
package com.kingdee.abi.data.model.designtime;

public class ForeignKey {

    private String entityAssociateName;

    private String pkPropertyName;

    private String displayPropertyName;

    public void setEntityAssociateName(String entityAssociateName) {
        this.entityAssociateName = entityAssociateName;
    }

    public void setPkPropertyName(String pkPropertyName) {
        this.pkPropertyName = pkPropertyName;
    }

    public void setDisplayPropertyName(String displayPropertyName) {
        this.displayPropertyName = displayPropertyName;
    }
}
