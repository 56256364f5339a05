// Stand-in for the host platform's node of a tree shown to the user (apps, databases, cubes, entities, ...).
package com.kingdee.abi.data.model.vo;

public abstract class AbstractNode {

    private String id;
    private String name;
    private String displayName;
    private String commentInfo;

    protected AbstractNode() {
    }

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

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }
}
