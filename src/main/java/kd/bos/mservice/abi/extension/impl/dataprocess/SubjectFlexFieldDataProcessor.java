/*
 * Expands flex field values in table rows. prepareParamDatas gathers the entity's flex fields. For
 * each such field with a non-blank value, processRow calls QingServiceHelper.convertToFlexDetail,
 * copies matching sub-values into the complex field's inner fields, and replaces the flex value
 * with the formatted JSON. The set of skipped properties for each flex field lives in the runtime
 * entity, so it is shared across rows and calls.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.ComplexFieldData;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.flexfield.IRuntimeFlexField;
import com.kingdee.abi.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.FlexFieldDetail;
import kd.bos.mservice.abi.data.flexfield.ErpRuntimeFlexField;
import kd.bos.mservice.abi.data.model.BizRuntimeEntity;
import kd.bos.mservice.abi.data.util.QingServiceHelper;
import kd.bos.mservice.abi.extension.common.ProcessorParamName;

/**
 * 主题（抽取）场景的弹性域字段数据处理：把弹性域值拆到各辅助属性子字段，并把弹性域本身替换为格式化后的值
 */
public class SubjectFlexFieldDataProcessor extends QingTableRowDataProcessorAdapter {

    private BizRuntimeEntity runtimeEntity;

    private List<ErpRuntimeFlexField> runtimeFlexFields = new ArrayList<>();

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        runtimeEntity = (BizRuntimeEntity) params.get(ProcessorParamName.RUNTIME_ENTITY);
        // Rebuilt on each prepare call; with no runtime entity the list stays empty, so processRow
        // does nothing and never reads runtimeEntity.
        runtimeFlexFields = new ArrayList<>();
        if (null != runtimeEntity) {
            for (IRuntimeFlexField flexField : runtimeEntity.getFlexFieldMap().values()) {
                // Every runtime flex field must be an ErpRuntimeFlexField, or this cast throws
                // ClassCastException.
                runtimeFlexFields.add((ErpRuntimeFlexField) flexField);
            }
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        for (ErpRuntimeFlexField runtimeFlexField : runtimeFlexFields) {
            FlexField flexField = runtimeFlexField.getFlexField();
            FieldData fieldData = row.getFieldData(flexField.getKey());
            if (null == fieldData || null == fieldData.getRawValue()) {
                continue;
            }
            String json = String.valueOf(fieldData.getRawValue());
            if (json.trim().isEmpty()) {
                continue;
            }
            // Created once per field key and stored back in the entity, so later rows reuse the
            // same set.
            Set<String> invalidBaseDataPropKeys = (Set<String>) runtimeEntity.getInvalidBaseFlexDatas().get(runtimeFlexField.getFieldKey());
            if (null == invalidBaseDataPropKeys) {
                invalidBaseDataPropKeys = new HashSet<>(10);
                runtimeEntity.getInvalidBaseFlexDatas().put(runtimeFlexField.getFieldKey(), invalidBaseDataPropKeys);
            }
            try {
                FlexFieldDetail flexFieldDetail = QingServiceHelper.convertToFlexDetail(flexField, json, invalidBaseDataPropKeys, true);
                Map<String, Object> subPropertyValues = flexFieldDetail.getInnerFlexPropDatas(true);
                if (fieldData instanceof ComplexFieldData) {
                    // Only properties listed under the flexRefProps custom info are filled; they
                    // are matched by property name and stored under their associate name, and null
                    // sub-values leave the inner field untouched.
                    List<Property> allFlexRefProps = (List<Property>) flexField.getCustomInfo("flexRefProps");
                    if (allFlexRefProps != null) {
                        for (Property property : allFlexRefProps) {
                            Object value = subPropertyValues.get(property.getName());
                            if (null != value) {
                                ((ComplexFieldData) fieldData).setInnerFieldDataIgnoreUnExist(property.getAssociateName(), value);
                            }
                        }
                    }
                }
                // A value with no usable sub-values becomes an empty string rather than keeping
                // its raw JSON.
                fieldData.changeData(subPropertyValues.isEmpty() ? "" : flexFieldDetail.formateAsJson());
            } catch (IOException e) {
                // Invalid JSON is logged and this field keeps its raw value; the remaining flex
                // fields of the row are still processed.
                LogUtil.error("handle flex prop value error", e);
            }
        }
    }
}
