// Stand-in for the host platform's runtime entity: a design-time entity of a source, with its properties resolved by init,
// parent-child groups and the filter built from its filter items.
package com.kingdee.abi.data.model.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.datasource.meta.MetaInfo;

public class RuntimeEntity {

    private final AbstractEntity entity;

    private final AbstractSource source;

    private final String ownerId;

    private final AbstractEntity rootEntity;

    private final List<RuntimeProperty> allProperties = new ArrayList<RuntimeProperty>();

    private final Map<String, RuntimeProperty> allPropertiesMap = new LinkedHashMap<String, RuntimeProperty>();

    private final List<RuntimeProperty> selectedPriProperties = new ArrayList<RuntimeProperty>();

    private final Map<String, RuntimeParild> allParildMap = new HashMap<String, RuntimeParild>();

    private final MetaInfo metaInfo = new MetaInfo();

    private List<FilterItem> filterItems;

    private IRuntimeFilter pushdownableFilter;

    public RuntimeEntity(AbstractEntity entity, AbstractSource source, String ownerId, AbstractEntity rootEntity) {
        this.entity = entity;
        this.source = source;
        this.ownerId = ownerId;
        this.rootEntity = rootEntity;
        this.filterItems = entity.getFilterItems();
    }

    /** Replaces the entity's own filter items for this run. */
    public void setFilterItems(List<FilterItem> filterItems) {
        this.filterItems = filterItems;
    }

    /**
     * Resolves the properties (the tree children of a selected property after it) and the meta info of the selected
     * ones. The properties of one group form a parent-child group named after it: in order its id, parent id and
     * display properties (as a cube lays out its dimensions).
     */
    public void init(Map<String, Object> parameters) {
        allProperties.clear();
        allPropertiesMap.clear();
        selectedPriProperties.clear();
        allParildMap.clear();
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        for (Property property : entity.getProperties()) {
            RuntimeProperty runtimeProperty = new RuntimeProperty(property, null);
            add(runtimeProperty);
            TreeProperty treeProperty = entity.getTreeProperty(property.getName());
            if (treeProperty != null && property.isSelected()) {
                runtimeProperty.markHasChild();
                for (Property child : treeProperty.getChildren()) {
                    add(new RuntimeProperty(child, runtimeProperty));
                }
            }
            if (property.getGroup() != null) {
                groups.computeIfAbsent(property.getGroup(), g -> new ArrayList<String>()).add(property.getName());
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            List<String> names = group.getValue();
            if (names.size() == 3) {
                allParildMap.put(group.getKey(), new RuntimeParild(group.getKey(), names.get(0), names.get(1), names.get(2)));
            }
        }
    }

    private void add(RuntimeProperty runtimeProperty) {
        Property property = runtimeProperty.getProperty();
        allProperties.add(runtimeProperty);
        allPropertiesMap.put(property.getName(), runtimeProperty);
        if (property.isSelected()) {
            if (runtimeProperty.getParentProp() == null) {
                selectedPriProperties.add(runtimeProperty);
            }
            metaInfo.addField(property.getName(), property.getAlias(),
                    DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType()), false);
        }
    }

    public AbstractEntity getOrinalEntity() {
        return entity;
    }

    public AbstractEntity getRootEntity() {
        return rootEntity;
    }

    public AbstractSource getSource() {
        return source;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getAssociateName() {
        return entity.getAssociateName();
    }

    public List<RuntimeProperty> getAllProperties() {
        return allProperties;
    }

    public Map<String, RuntimeProperty> getAllPropertiesMap() {
        return allPropertiesMap;
    }

    public List<RuntimeProperty> getSelectedPriProperties() {
        return selectedPriProperties;
    }

    /** Selected properties keyed by associate name. */
    public Map<String, RuntimeProperty> getSelectedPriAssociatePropertyMap() {
        Map<String, RuntimeProperty> map = new LinkedHashMap<String, RuntimeProperty>(selectedPriProperties.size());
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

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Builds the filter from the filter items, left to right, with nodes of the classes the source domain names, and
     * takes it as the pushdown filter when every node of it can be pushed down. Items on unknown properties are skipped.
     */
    public void initFilter(Class<? extends CompareFilter> compareFilterClass,
            Class<? extends LogicalFilter> logicalFilterClass, RuntimeFilterUtil.Prediction prediction) {
        IRuntimeFilter filter = null;
        try {
            for (FilterItem item : filterItems) {
                RuntimeProperty property = allPropertiesMap.get(item.getProprety());
                if (property == null) {
                    continue;
                }
                CompareFilter compareFilter = compareFilterClass.getDeclaredConstructor().newInstance();
                compareFilter.bind(this, property, item);
                if (filter == null) {
                    filter = compareFilter;
                } else {
                    LogicalFilter logicalFilter = logicalFilterClass.getDeclaredConstructor().newInstance();
                    logicalFilter.bind(filter, compareFilter, item.getLogicOp());
                    filter = logicalFilter;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the filter nodes of " + entity.getName(), e);
        }
        pushdownableFilter = filter != null && !filter.isUnPushdownableFilter() ? filter : null;
        prediction.setAlwaysFalse(false);
    }

    public IRuntimeFilter getPushdownableFilter() {
        return pushdownableFilter;
    }
}
