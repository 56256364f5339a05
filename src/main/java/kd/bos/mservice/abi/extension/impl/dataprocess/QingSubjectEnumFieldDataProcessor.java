/*
 * Replaces enum codes in table rows with their localized names. prepareParamDatas scans the
 * runtime entity's properties and keeps those whose meta field has enum items, keyed by associate
 * name. processRow then rewrites each matching field of a row, and dispose empties the map.
 * prepareParamDatas must run first, or rows pass through unchanged.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.qing.Field;
import kd.bos.mservice.abi.extension.common.ProcessorParamName;

/**
 * 主题（抽取）场景的枚举字段数据处理：把枚举值替换为名称，多选值（逗号分隔）逐个替换
 */
public class QingSubjectEnumFieldDataProcessor implements IQingTableRowDataProcessor {

    /**
     * 字段关联名 -> 枚举项
     */
    private Map<String, Map<String, LocaleString>> enumFieldMap = new HashMap<>();

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        RuntimeEntity runtimeEntity = (RuntimeEntity) params.get(ProcessorParamName.RUNTIME_ENTITY);
        if (null == runtimeEntity) {
            return;
        }
        for (RuntimeProperty runtimeProperty : runtimeEntity.getAllProperties()) {
            Object metaField = runtimeProperty.getMetaField();
            if (metaField instanceof Field && ((Field) metaField).getEnumItems() != null) {
                // Entries are added and never removed here, so a second prepare call keeps the
                // fields from the first until dispose.
                enumFieldMap.put(runtimeProperty.getAssociateName(), ((Field) metaField).getEnumItems());
            }
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        for (Map.Entry<String, Map<String, LocaleString>> entry : enumFieldMap.entrySet()) {
            FieldData fieldData = row.getFieldData(entry.getKey());
            if (null == fieldData || null == fieldData.getRawValue()) {
                continue;
            }
            Map<String, LocaleString> enumMap = entry.getValue();
            String valueStr = String.valueOf(fieldData.getRawValue());
            // A whole-value match is tried first, so a code that itself contains a comma is still
            // named.
            if (enumMap.containsKey(valueStr)) {
                fieldData.changeData(enumMap.get(valueStr).getLocaleValue());
                continue;
            }
            StringBuilder enumStr = new StringBuilder();
            // Otherwise each comma-separated part is named in order and unknown parts are dropped:
            // with A=Open and B=Closed, "A,B" becomes "Open,Closed", "A,X" becomes "Open", and "X"
            // becomes an empty string.
            for (String value : valueStr.split(",")) {
                LocaleString name = enumMap.get(value);
                if (name != null) {
                    if (enumStr.length() > 0) {
                        enumStr.append(',');
                    }
                    enumStr.append(name.getLocaleValue());
                }
            }
            fieldData.changeData(enumStr.toString());
        }
    }

    @Override
    public void dispose() {
        enumFieldMap.clear();
    }
}
