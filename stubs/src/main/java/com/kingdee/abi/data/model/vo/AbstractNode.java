// Stand-in for the host platform's tree node of usable entities.
package com.kingdee.abi.data.model.vo;

public abstract class AbstractNode {

    private final String name;

    private final String displayName;

    protected AbstractNode(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
