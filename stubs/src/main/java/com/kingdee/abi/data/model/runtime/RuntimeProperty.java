// Stand-in for the host platform's runtime property: a design-time property inside a runtime entity.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.DataType;

public class RuntimeProperty {

    private final Property property;

    private final RuntimeProperty parentProp;

    private boolean hasChild;

    public RuntimeProperty(Property property, RuntimeProperty parentProp) {
        this.property = property;
        this.parentProp = parentProp;
    }

    public Property getProperty() {
        return property;
    }

    public String getName() {
        return property.getName();
    }

    public String getAssociateName() {
        return property.getAssociateName();
    }

    public String getGroup() {
        return property.getGroup();
    }

    public RuntimeProperty getParentProp() {
        return parentProp;
    }

    public boolean hasChild() {
        return hasChild;
    }

    void markHasChild() {
        this.hasChild = true;
    }

    public DataType getInputDataType() {
        return DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType());
    }

    /** The original field the property was built from (extension data "metaField"). */
    public Object getMetaField() {
        return property.getExtensionValue("metaField", Object.class);
    }

    /** From extension data "isCalculation". */
    public boolean isCalculation() {
        return Boolean.TRUE.equals(property.getExtensionValue("isCalculation", Boolean.class));
    }

    /** From extension data "isInvalid4Union". */
    public boolean isInvalid4Union() {
        return Boolean.TRUE.equals(property.getExtensionValue("isInvalid4Union", Boolean.class));
    }

    /** A property whose original field is unknown has no metadata. */
    public boolean isNotExisted() {
        return getMetaField() == null;
    }
}
