// Stand-in for the host platform's leaf node of a tree (an entity).
package com.kingdee.abi.data.model.vo;

public class LeafNode extends AbstractNode {

    private String type;

    public LeafNode() {
    }

    public LeafNode(String name, String displayName) {
        super(name, displayName);
    }

    public void setType(String type) {
        this.type = type;
    }
}
