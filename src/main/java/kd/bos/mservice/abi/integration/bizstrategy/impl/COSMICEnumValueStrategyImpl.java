/*
 * Turns a stored enum value into its display text using the given value-to-label map, and also
 * handles comma-joined multi-select values.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.data.domain.source.bizmeta.strategy.IEnumValueStrategy;

import java.util.Map;

/**
 * 枚举值转换为显示值的策略
 */
public class COSMICEnumValueStrategyImpl implements IEnumValueStrategy {
    @Override
    public String handEnumValue(Map<String, String> enumValueMap, String columnValue) {
        // 如果下拉框中值存在返回下拉框值
        String[] valueArr = columnValue.split(",");
        // A whole-string match is tried first, so a key that itself contains commas is looked up
        // as it is; a single value with no match is returned unchanged.
        if (enumValueMap.containsKey(columnValue)) {
            columnValue = enumValueMap.get(columnValue);
        } else {
            // 如果存在多个值例如a,b,c
            if (valueArr.length > 1) {
                // Example: with map {a=A, b=B}, "a,c,b" gives "A,B"; unmapped parts are dropped,
                // and if no part matches, the result is an empty string.
                StringBuilder enumStr = new StringBuilder();
                for (int i = 0; i < valueArr.length; i++) {
                    if (enumValueMap.get(valueArr[i]) != null) {
                        if (enumStr.length() > 0) {
                            enumStr.append(',');
                        }
                        enumStr.append(enumValueMap.get(valueArr[i]));
                    }
                }
                columnValue = enumStr.toString();
            }
        }
        return columnValue;
    }

    @Override
    public String getId() {
        return IEnumValueStrategy.class.getName();
    }
}
