// Stand-in for the host platform's filter on one dimension (or member field) of a cube.
package com.kingdee.abi.data.model.runtime.mdd;

public abstract class AbstractFilter {

    private final String name;

    protected AbstractFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
