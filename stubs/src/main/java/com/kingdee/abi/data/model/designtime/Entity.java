// Stand-in for the host platform's design-time entity: name, display name, properties, source and title.
package com.kingdee.abi.data.model.designtime;

import java.util.List;

public class Entity extends AbstractEntity {

    private final String displayName;
    private final List<Property> properties;
    private String source;
    private String title;

    public Entity(String name, String displayName, List<Property> properties) {
        super(name);
        this.displayName = displayName;
        this.properties = properties;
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
}
