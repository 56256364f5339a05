/*
 * Wraps a FlexField with the property name it is stored under and a hide-in-analysis flag, all
 * fixed at construction. The visible sub-property names are read again from the field's custom
 * info on every call.
 */
package kd.bos.mservice.abi.data.flexfield;

import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.flexfield.IRuntimeFlexField;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.qing.FlexField;

/**
 * 业务实体运行时的弹性域（辅助属性）字段
 */
public class ErpRuntimeFlexField implements IRuntimeFlexField {

    private FlexField flexField;

    /**
     * 弹性域字段对应的属性名
     */
    private String fieldKey;

    /**
     * BizRuntimeEntity sets this from the hide-in-analysis flag of the matching tree property.
     */
    private boolean hideInAnalysis;

    public ErpRuntimeFlexField(FlexField flexField, String fieldKey, boolean hideInAnalysis) {
        this.flexField = flexField;
        this.fieldKey = fieldKey;
        this.hideInAnalysis = hideInAnalysis;
    }

    public FlexField getFlexField() {
        return flexField;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    @Override
    public boolean isHideInAnalysis() {
        return hideInAnalysis;
    }

    /**
     * 选中的辅助属性子属性名
     */
    @Override
    public Set<String> getAllVisibleFlexRefPropNames() {
        // Names keep the order of the stored property list, and a repeated name appears once.
        Set<String> names = new LinkedHashSet<String>();
        // Unchecked cast of the list stored under "flexRefProps"; when none is stored, the result
        // is empty.
        List<Property> refProps = (List<Property>) flexField.getCustomInfo("flexRefProps");
        if (refProps != null) {
            for (Property property : refProps) {
                if (property.isSelected()) {
                    names.add(property.getName());
                }
            }
        }
        return names;
    }
}
