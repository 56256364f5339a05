// Stand-in for the host platform's converter between the current and the legacy field data.
package com.kingdee.abi.api.customtable.converter;

import java.util.LinkedHashMap;
import java.util.Map;

import com.kingdee.abi.api.customtable.model.FieldData;

public final class FieldDataConverter {

    private FieldDataConverter() {
    }

    public static Map<String, com.kingdee.bos.qing.api.customtable.model.FieldData> toLegacyFieldDataMap(Map<String, FieldData> fieldDatas) {
        Map<String, com.kingdee.bos.qing.api.customtable.model.FieldData> result =
                new LinkedHashMap<String, com.kingdee.bos.qing.api.customtable.model.FieldData>();
        for (Map.Entry<String, FieldData> entry : fieldDatas.entrySet()) {
            FieldData fieldData = entry.getValue();
            result.put(entry.getKey(), fieldData == null ? null : new com.kingdee.bos.qing.api.customtable.model.FieldData(
                    fieldData.getRawFieldName(), fieldData.getQingFieldName(), fieldData.getRawValue(), fieldData.getData()));
        }
        return result;
    }

    public static Map<String, FieldData> toNewFieldDataMap(Map<String, com.kingdee.bos.qing.api.customtable.model.FieldData> fieldDatas) {
        Map<String, FieldData> result = new LinkedHashMap<String, FieldData>();
        for (Map.Entry<String, com.kingdee.bos.qing.api.customtable.model.FieldData> entry : fieldDatas.entrySet()) {
            com.kingdee.bos.qing.api.customtable.model.FieldData legacy = entry.getValue();
            FieldData fieldData = null;
            if (legacy != null) {
                fieldData = new FieldData(legacy.getRawFieldName(), legacy.getQingFieldName(), null);
                fieldData.bindRawValue(legacy.getRawValue());
                fieldData.changeData(legacy.getData());
            }
            result.put(entry.getKey(), fieldData);
        }
        return result;
    }
}
