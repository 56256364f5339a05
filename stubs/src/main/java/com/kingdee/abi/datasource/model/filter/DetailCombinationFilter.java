// Stand-in for the host platform's filter on combinations of field values.
package com.kingdee.abi.datasource.model.filter;

import com.kingdee.abi.datasource.meta.DSFieldKey;

import java.util.List;
import java.util.Set;

public class DetailCombinationFilter {

    private List<DSFieldKey> fields;
    private Set<List<String>> items;

    public List<DSFieldKey> getFields() {
        return fields;
    }

    public Set<List<String>> getItems() {
        return items;
    }
}
