// Stand-in for the host platform's design-time entity.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.data.model.runtime.IPropertyFilter;

public abstract class AbstractEntity {

    private String name;

    private String alias;

    private String associateName;

    private String commentInfo;

    private List<Property> properties = new ArrayList<Property>();

    private final List<TreeProperty> treeNodeProperties = new ArrayList<TreeProperty>();

    private IEntityExtensionProvider<?> extensionProvider;

    private List<FilterItem> filterItems = new ArrayList<FilterItem>();

    protected AbstractEntity() {
    }

    protected AbstractEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAssociateName() {
        return associateName;
    }

    public void setAssociateName(String associateName) {
        this.associateName = associateName;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    /** The first property the filter accepts, or null. */
    public Property getProperties(IPropertyFilter filter) {
        for (Property property : properties) {
            if (filter.doFilter(property)) {
                return property;
            }
        }
        return null;
    }

    public List<TreeProperty> getTreeNodeProperties() {
        return treeNodeProperties;
    }

    /** Null when no tree property has that name. */
    public TreeProperty getTreeProperty(String name) {
        for (TreeProperty treeProperty : treeNodeProperties) {
            if (treeProperty.getName().equals(name)) {
                return treeProperty;
            }
        }
        return null;
    }

    public IEntityExtensionProvider<?> getExtensionProvider() {
        return extensionProvider;
    }

    public void setExtensionProvider(IEntityExtensionProvider<?> extensionProvider) {
        this.extensionProvider = extensionProvider;
    }

    /** A plain entity is not a unit of a union entity. */
    public boolean isUnionUnitEntity() {
        return false;
    }

    /** The entity's own filter, as set in the designer. */
    public List<FilterItem> getFilterItems() {
        return filterItems;
    }

    public void setFilterItems(List<FilterItem> filterItems) {
        this.filterItems = filterItems;
    }
}
