// Stand-in for the host platform's parent-child hierarchy of a dimension: id, parent id and name properties.
package com.kingdee.abi.data.model.runtime.mdd;

public class PCDHierarchy {

    /** One property of the hierarchy. */
    public static class PCDProperty {

        final String name;
        final String associateName;
        final String caption;
        final String displayName;

        public PCDProperty(String name, String associateName, String caption, String displayName) {
            this.name = name;
            this.associateName = associateName;
            this.caption = caption;
            this.displayName = displayName;
        }
    }

    final String id;
    final String number;
    final String name;
    final String displayName;
    final PCDProperty idProperty;
    final PCDProperty parentIdProperty;
    final PCDProperty nameProperty;
    final boolean necessary;

    public PCDHierarchy(String id, String number, String name, String displayName, PCDProperty idProperty,
            PCDProperty parentIdProperty, PCDProperty nameProperty, boolean necessary) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.displayName = displayName;
        this.idProperty = idProperty;
        this.parentIdProperty = parentIdProperty;
        this.nameProperty = nameProperty;
        this.necessary = necessary;
    }
}
