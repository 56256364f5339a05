// Stand-in for the host platform's design-time source: a named source of entities.
package com.kingdee.abi.data.model.designtime;

public abstract class AbstractSource {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
