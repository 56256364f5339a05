// Stand-in for the host platform's data-source model builder.
package com.kingdee.abi.data.domain.visitor;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.DSMetaProperty;

public final class DSModelBuilder {

    private DSModelBuilder() {
    }

    public static DSMetaProperty createProperty(Property property) {
        return new DSMetaProperty(property.getName(), DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType()));
    }
}
