// Stand-in for the host platform's design-time entity.
package com.kingdee.abi.data.model.designtime;

public abstract class AbstractEntity {

    private String name;

    private String associateName;

    protected AbstractEntity() {
    }

    protected AbstractEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAssociateName() {
        return associateName;
    }
}
