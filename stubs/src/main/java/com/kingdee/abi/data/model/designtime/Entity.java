// Stand-in for the host platform's design-time entity: name, display name, properties, source and title.
package com.kingdee.abi.data.model.designtime;

import java.util.List;

public class Entity extends AbstractEntity {

    private String source;
    private String title;
    private String parentName;
    private EntityErrorInfo errorInfo;

    public Entity() {
    }

    public Entity(String name, String displayName, List<Property> properties) {
        super(name);
        setAlias(displayName);
        setProperties(properties);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setErrorInfo(EntityErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
