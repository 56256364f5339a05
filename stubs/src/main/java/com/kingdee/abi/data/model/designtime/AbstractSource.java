// Stand-in for the host platform's design-time data source.
package com.kingdee.abi.data.model.designtime;

public abstract class AbstractSource {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean checkUserRelated() {
        return true;
    }

    public boolean isSupportAIAnalysis() {
        return true;
    }
}
