// Stand-in for the host platform's runtime entity: a design-time entity of a source, with its properties resolved by init, parent-child groups and filter.
package com.kingdee.abi.data.model.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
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

    private IRuntimeFilter filter;

    private IRuntimeFilter pushdownableFilter;

    public RuntimeEntity(AbstractEntity entity, AbstractSource source, String ownerId, AbstractEntity rootEntity) {
        this.entity = entity;
        this.source = source;
        this.ownerId = ownerId;
        this.rootEntity = rootEntity;
    }

    /** Resolves the properties (tree children after their parent) and the meta info of the selected ones. */
    public void init(Map<String, Object> parameters) {
        allProperties.clear();
        allPropertiesMap.clear();
        selectedPriProperties.clear();
        for (Property property : entity.getProperties()) {
            RuntimeProperty runtimeProperty = new RuntimeProperty(property, null);
            add(runtimeProperty);
            TreeProperty treeProperty = entity.getTreeProperty(property.getName());
            if (treeProperty != null) {
                runtimeProperty.markHasChild();
                for (Property child : treeProperty.getChildren()) {
                    add(new RuntimeProperty(child, runtimeProperty));
                }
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
