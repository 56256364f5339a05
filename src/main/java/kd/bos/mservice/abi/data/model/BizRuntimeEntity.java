/*
 * Extends RuntimeEntity with two maps: runtime flex fields keyed by property name, built lazily
 * from the entity extension, and invalidated base-data flex sub-properties, which callers fill
 * through the returned reference.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.flexfield.IRuntimeFlexField;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.qing.FlexField;
import kd.bos.mservice.abi.data.flexfield.ErpRuntimeFlexField;
import kd.bos.mservice.abi.data.util.EntityExtensionHelper;

/**
 * 业务实体的运行时实体：带弹性域字段（按属性名）和失效的基础资料辅助属性
 */
public class BizRuntimeEntity extends RuntimeEntity {

    private Map<String, IRuntimeFlexField> flexFieldMap;

    /**
     * 弹性域属性名 -> 失效的基础资料子属性集合
     */
    private Map<String, Object> invalidBaseFlexDatas = new HashMap<String, Object>();

    public BizRuntimeEntity(AbstractEntity entity, AbstractSource source, String ownerId, AbstractEntity rootEntity) {
        super(entity, source, ownerId, rootEntity);
    }

    public Map<String, IRuntimeFlexField> getFlexFieldMap() {
        // Built once on the first call and then cached, so later changes to the extension's flex
        // field list are not seen; the map keeps the extension's order.
        if (flexFieldMap == null) {
            flexFieldMap = new LinkedHashMap<String, IRuntimeFlexField>();
            for (FlexField flexField : EntityExtensionHelper.getExtension(this).getFlexFieldList()) {
                Property property = (Property) flexField.getCustomInfo("qingProperty");
                // Flex fields with no "qingProperty" entry are left out of the map.
                if (property == null) {
                    continue;
                }
                TreeProperty treeProperty = getOrinalEntity().getTreeProperty(property.getName());
                // A field is hidden only when the original entity has a tree property of that name
                // and it is marked hidden.
                boolean hide = treeProperty != null && treeProperty.isHideInAnalysis();
                flexFieldMap.put(property.getName(), new ErpRuntimeFlexField(flexField, property.getName(), hide));
            }
        }
        return flexFieldMap;
    }

    /**
     * Returns the live map, not a copy, so entries added by callers stay on this entity.
     */
    public Map<String, Object> getInvalidBaseFlexDatas() {
        return invalidBaseFlexDatas;
    }
}
