// Stand-in for the host platform's runtime entity: source, selected properties, parent-child groups and filter.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.AbstractSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuntimeEntity {

    private AbstractSource source;
    private String associateName;
    private List<RuntimeProperty> selectedPriProperties = new ArrayList<RuntimeProperty>();
    private Map<String, RuntimeParild> allParildMap = new HashMap<String, RuntimeParild>();
    private IRuntimeFilter filter;
    private IRuntimeFilter pushdownableFilter;

    public AbstractSource getSource() {
        return source;
    }

    public String getAssociateName() {
        return associateName;
    }

    public List<RuntimeProperty> getSelectedPriProperties() {
        return selectedPriProperties;
    }

    /** Selected properties keyed by associate name. */
    public Map<String, RuntimeProperty> getSelectedPriAssociatePropertyMap() {
        Map<String, RuntimeProperty> map = new HashMap<String, RuntimeProperty>(selectedPriProperties.size());
        for (RuntimeProperty property : selectedPriProperties) {
            map.put(property.getAssociateName(), property);
        }
        return map;
    }

    public Map<String, RuntimeParild> getAllParildMap() {
        return allParildMap;
    }

    public int getColumnSize() {
        return selectedPriProperties.size();
    }

    /**
     * Takes the entity's filter as the pushdown filter when every node of it can be pushed down;
     * the filter classes name the node types the source domain builds.
     */
    public void initFilter(Class<? extends CompareFilter> compareFilterClass,
            Class<? extends LogicalFilter> logicalFilterClass, RuntimeFilterUtil.Prediction prediction) {
        if (filter != null && (compareFilterClass.isInstance(filter) || logicalFilterClass.isInstance(filter))
                && !filter.isUnPushdownableFilter()) {
            pushdownableFilter = filter;
        } else {
            pushdownableFilter = null;
        }
        prediction.setAlwaysFalse(false);
    }

    public IRuntimeFilter getPushdownableFilter() {
        return pushdownableFilter;
    }
}
