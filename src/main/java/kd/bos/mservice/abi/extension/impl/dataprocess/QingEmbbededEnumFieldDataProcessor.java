/*
 * Replaces codes in enumerated columns of an embedded-scene row with their labels, using the enum
 * items defined on each column of the meta passed under "qingMeta". prepareParamDatas records the
 * keys of columns that have enum items, and processRow then rewrites those columns row by row.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.FieldMeta;
import com.kingdee.abi.api.customtable.model.TableRowObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;

public class QingEmbbededEnumFieldDataProcessor implements IQingTableRowDataProcessor{

	/**
	 * Added to on every preparation and never cleared, so repeated preparation accumulates keys.
	 */
	private Set<String> enumFieldKeySet = new HashSet<>();
	
	@Override
	public void prepareParamDatas(Map<String, Object> params) {
		QingMeta qingMeta = (QingMeta)params.get("qingMeta");
		List<Field> fieldList = qingMeta.getColumns();
		for(Field field : fieldList) {
			if(field.getEnumItems() != null) {
				enumFieldKeySet.add(field.getKey());
			}
		}
	}

	@Override
	public void processRow(TableRowObject row) {
		if (enumFieldKeySet.isEmpty()){
			return;
		}
		
		for (String fieldKey : enumFieldKeySet){
			FieldData fieldData = row.getFieldData(fieldKey);
			if (null != fieldData && fieldData.getRawValue() != null) {
				FieldMeta<Field> fieldMeta = fieldData.getFieldMeta();
				Field field = fieldMeta.getOriginalField(Field.class);
				Map<String, LocaleString> enumMap = field.getEnumItems();
				String valueStr = String.valueOf(fieldData.getRawValue());
				if(enumMap != null) {
					String enumValue = "";
					String[] valueArr = valueStr.split(",");
					// A raw value that is itself a key wins, even if it contains commas; otherwise
					// a comma list is mapped item by item and unknown codes are skipped, so "1,9"
					// with only 1 known keeps just the entry for 1.
					if (enumMap.containsKey(valueStr)) {
						enumValue = enumMap.get(valueStr).getLocaleValue();
					} else if (valueArr.length > 1) {
						StringBuilder enumStr = new StringBuilder();
						for (int i = 0; i < valueArr.length; i++) {
							if (enumMap.get(valueArr[i]) != null) {
								if (enumStr.length() > 0) {
									enumStr.append(',');
								}
								enumStr.append((enumMap.get(valueArr[i])));
							}
						}
						enumValue = enumStr.toString();
					}
					// A single unknown code, or a list with no known codes, is written as an empty
					// string.
					fieldData.changeData(enumValue);
				}
			}
		}
		
	}

	@Override
	public void dispose() {
		
	}
}
