// Stand-in for the host platform's metadata of one entity of a data set: its properties.
package com.kingdee.abi.datasource.meta;

import java.util.ArrayList;
import java.util.List;

public class DSMetaEntity {

    private final List<DSMetaProperty> properties = new ArrayList<DSMetaProperty>();

    public List<DSMetaProperty> getProperties() {
        return properties;
    }
}
