// Stand-in for the host platform's design-time property of an entity.
package com.kingdee.abi.data.model.designtime;

public class Property {

    private final String name;
    private final String displayName;
    private final String group;

    public Property(String name, String displayName, String group) {
        this.name = name;
        this.displayName = displayName;
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}
