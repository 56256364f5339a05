// Stand-in for the host platform's folder node of a tree.
package com.kingdee.abi.data.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolderNode extends AbstractNode {

    private final List<AbstractNode> children = new ArrayList<AbstractNode>();

    public FolderNode() {
    }

    public FolderNode(String name, String displayName) {
        super(name, displayName);
    }

    public List<AbstractNode> getChildren() {
        return children;
    }

    public void addChild(AbstractNode child) {
        children.add(child);
    }
}
