// Stand-in for the host platform's design-time source.
package com.kingdee.abi.data.model.designtime;

public abstract class AbstractSource {

    private String name;

    public String getName() {
        return name;
    }
}
