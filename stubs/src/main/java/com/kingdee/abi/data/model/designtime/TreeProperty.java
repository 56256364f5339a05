// Stand-in for the host platform's design-time tree property: a property with child properties.
package com.kingdee.abi.data.model.designtime;

import java.util.List;

public class TreeProperty {

    private final Property innerProp;

    private final List<Property> children;

    private final int treeType;

    private boolean hideInAnalysis;

    public TreeProperty(Property innerProp, List<Property> children, int treeType) {
        this.innerProp = innerProp;
        this.children = children;
        this.treeType = treeType;
    }

    public String getName() {
        return innerProp.getName();
    }

    public Property getInnerProp() {
        return innerProp;
    }

    public List<Property> getChildren() {
        return children;
    }

    public int getTreeType() {
        return treeType;
    }

    public boolean isHideInAnalysis() {
        return hideInAnalysis;
    }
}
