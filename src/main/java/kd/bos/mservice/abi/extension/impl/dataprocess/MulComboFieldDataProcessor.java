/*
 * Turns stored multi-select combo values, which are comma-separated codes, into comma-separated
 * display names. prepareParamDatas picks the combo columns and starts an empty per-field cache. In
 * the subject scene it takes properties flagged "isMulCombo", and in the embedded scene it takes
 * columns tagged "mul_combo_field". processRow converts each of these columns, building a field's
 * code-to-name map once from the entity type's combo items and reusing it for later rows until
 * dispose clears it.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.MapUtils;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;

/**
 * 平台多选下拉字段数据处理器
 */
public class MulComboFieldDataProcessor extends QingTableRowDataProcessorAdapter {

	/**
	 * Keys of the combo columns; only the keys matter, since every value is true. It stays null
	 * when the subject scene has no runtime entity, and processRow then does nothing.
	 */
	private Map<String, Boolean> mulComboFieldMap;
	/**
	 * Maps each field name, as returned by getQingFieldName, to a map from combo code to localized
	 * name.
	 */
	private Map<String, Map<String, String>> mulComboCacheMap;
	private String entityNumber;

	@Override
	public void prepareParamDatas(Map<String, Object> params) {
		Scene processScene = (Scene) params.get("Scene");
		entityNumber = (String) params.get("entityNumber");
		switch (processScene) {
		case SUBJECT:
			initMulComboFieldMap((RuntimeEntity) params.get("runtimeEntity"));
			break;
		case EMBBEDED:
			initMulComboFieldMap((QingMeta) params.get("qingMeta"));
			break;
		}
		// The cache is recreated on every preparation, so prepareParamDatas must come before
		// processRow and after any dispose.
		mulComboCacheMap = new LinkedHashMap<>();
	}

	private void initMulComboFieldMap(RuntimeEntity runtimeEntity) {
		if (null != runtimeEntity) {
			List<RuntimeProperty> allProperties = runtimeEntity.getAllProperties();
			mulComboFieldMap = new HashMap<String, Boolean>();
			for (RuntimeProperty runtimeProperty : allProperties) {
				Property property = runtimeProperty.getProperty();
				if (property != null) {
					final Boolean isMulCombo = property.getExtensionValue("isMulCombo", Boolean.class);
					if (isMulCombo != null && isMulCombo) {
						mulComboFieldMap.put(property.getAssociateName(), true);
					}
				}
			}
		}
	}
	
	private void initMulComboFieldMap(QingMeta qingMeta) {
		mulComboFieldMap = new HashMap<>();
		List<Field> fields = qingMeta.getColumns();
		for (Field field : fields) {
			if (field.getCustomInfo("mul_combo_field") != null) {
				mulComboFieldMap.put(field.getKey(), true);
			}
		}
	}

	@Override
	public void processRow(TableRowObject row) {
		if (MapUtils.isNotEmpty(mulComboFieldMap)) {
			for (Map.Entry<String, Boolean> entry : mulComboFieldMap.entrySet()) {
				FieldData fieldData = row.getFieldData(entry.getKey());
				// Null raw values are left as they are.
				if (null != fieldData && null != fieldData.getRawValue()) {
					final String mulComboName = mulComboValueToName(fieldData,
							String.valueOf(fieldData.getRawValue()));
					fieldData.changeData(mulComboName);
				}
			}
		}
	}

	private String mulComboValueToName(FieldData fieldData, String mulComboValue) {
		String qingFieldName = fieldData.getQingFieldName();
		String rawFieldName = fieldData.getRawFieldName();
		// A non-blank cached result means at least one code was known, so it is returned at once.
		String mulComboNameFromCache = getMulComboNameFromCache(qingFieldName, mulComboValue);
		if (StringUtils.isNotBlank(mulComboNameFromCache)) {
			return mulComboNameFromCache;
		} else {
			if (StringUtils.isNotBlank(entityNumber)) {
				final EntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
				if (dataEntityType != null) {
					// Looks up the property by field name first, then by the last dot-separated
					// part of the raw field name; for example "entry.color" falls back to "color".
					IDataEntityProperty property = dataEntityType.findProperty(qingFieldName);
					if (property == null) {
						final String[] split = StringUtils.split(rawFieldName, ".");
						if (split != null && split.length > 0) {
							String fieldName = split[split.length - 1];
							property = dataEntityType.findProperty(fieldName);
						}
					}
					if (property != null) {
						// A property that is found must be a ComboProp.
						ComboProp comboProp = (ComboProp) property;
						if (comboProp != null) {
							List<ValueMapItem> comboItems = comboProp.getComboItems();
							if (CollectionUtils.isNotEmpty(comboItems)) {
								Map<String, String> resultMap = new HashMap<>(16);
								for (ValueMapItem valueMapItem : comboItems) {
									// If two items share a value, the later item's name overwrites
									// the earlier one.
									resultMap.put(valueMapItem.getValue(), valueMapItem.getName().getLocaleValue());
								}
								mulComboCacheMap.put(qingFieldName, resultMap);
							}
						}
					}
				}
			}
		}
		// Tried again after filling the cache; if the result is still blank, for example because
		// no codes are known or the field has no combo items, the raw value is returned unchanged.
		mulComboNameFromCache = getMulComboNameFromCache(qingFieldName, mulComboValue);
		return StringUtils.isNotBlank(mulComboNameFromCache) ? mulComboNameFromCache : mulComboValue;
	}

	/**
	 * Returns null while no non-empty map is cached for the field.
	 */
	private String getMulComboNameFromCache(String qingFieldName, String mulComboValue) {
		if (MapUtils.isNotEmpty(mulComboCacheMap)) {
			Map<String, String> mulComboValueNameMap = mulComboCacheMap.get(qingFieldName);
			if (MapUtils.isNotEmpty(mulComboValueNameMap)) {
				// Blank and unknown codes are skipped, so only known codes contribute names, in
				// their stored order.
				final String[] mulComboValues = mulComboValue.split(",");
				List<String> resultList = new ArrayList<String>();
				for (String value : mulComboValues) {
					if (StringUtils.isNotBlank(value)) {
						final String mulComboName = mulComboValueNameMap.get(value);
						if (StringUtils.isNotBlank(mulComboName)) {
							resultList.add(mulComboName);
						}
					}
				}
				return StringUtils.join(resultList, ',');
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		// After this, the cache must be rebuilt by prepareParamDatas before any more rows are
		// processed.
		if (mulComboCacheMap != null) {
			mulComboCacheMap.clear();
			mulComboCacheMap = null;
		}
	}

}
