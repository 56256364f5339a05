/*
 * Replaces the value of item-class analysis columns with the number or name of the base-data
 * record that the row points to. prepareParamDatas collects the column keys, taking them from the
 * runtime entity's extension in the subject scene or from columns tagged "itemClassAnalyseField"
 * in the embedded scene. For each such column, processRow reads the sibling type and id columns
 * named in the field's custom info, resolves the type to an entity type and loads the record from
 * the cache. It then writes the record's number or name, or clears the column when the type is
 * blank, the record is missing or the target property can't be resolved.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.FieldMeta;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.data.model.ErpCloudEntityExtension;
import kd.bos.mservice.abi.data.util.EntityExtensionHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ItemClassFieldDataProcessor extends QingTableRowDataProcessorAdapter {

	/**
	 * Keys of the columns to rewrite; while this set is empty, processRow does nothing.
	 */
	private Set<String> itemClassFieldSet = new HashSet<>();

	@Override
	public void prepareParamDatas(Map<String, Object> params) {
		Scene processScene = (Scene) params.get("Scene");

		switch (processScene) {
		case SUBJECT:
			initItemClassFieldSet((RuntimeEntity) params.get("runtimeEntity"));
			break;
		case EMBBEDED:
			initItemClassFieldSet((QingMeta) params.get("qingMeta"));
			break;
		}
	}

	/**
	 * Uses the extension's set itself as the field set, replacing the initial empty one.
	 */
	private void initItemClassFieldSet(RuntimeEntity runtimeEntity) {
		ErpCloudEntityExtension extension = EntityExtensionHelper.getExtension(runtimeEntity);
		itemClassFieldSet = extension.getItemClassFieldNames();
	}

	/**
	 * Adds to the existing set, so repeated preparation in the embedded scene accumulates keys.
	 */
	private void initItemClassFieldSet(QingMeta qingMeta) {
		List<Field> fields = qingMeta.getColumns();
		for (Field field : fields) {
			if (field.getCustomInfo("itemClassAnalyseField") != null) {
				itemClassFieldSet.add(field.getKey());
			}
		}
	}

	@Override
	public void processRow(TableRowObject row) {
		if (itemClassFieldSet.isEmpty()) {
			return;
		}
		for (String itemClassFieldName : itemClassFieldSet) {
			FieldData fieldData = row.getFieldData(itemClassFieldName);
			if (null != fieldData) {
				FieldMeta<Field> fieldMeta = fieldData.getFieldMeta();
				Field field = fieldMeta.getOriginalField(Field.class);
				// The type and id entries of the custom info are both required here, because their
				// full field names are read right away.
				AnalysisField typeAnalysisField = (AnalysisField) (field.getCustomInfo("typeAnalyseField"));
				AnalysisField idAnalysisField = (AnalysisField) (field.getCustomInfo("idAnalyseField"));
				AnalysisField itemCLassAnalysisField = (AnalysisField) (field
						.getCustomInfo("itemClassAnalyseField"));
				String typePropName = typeAnalysisField.getFullFieldName();
				String idPropName = idAnalysisField.getFullFieldName();

				// A missing type column or a null type leaves the column unchanged; only a blank
				// type clears it.
				FieldData typeFieldData = row.getFieldData(typePropName);
				if (null != typeFieldData) {
					if (typeFieldData.getRawValue() != null) {
						String typeValue = String.valueOf(typeFieldData.getRawValue());
						if (StringUtils.isBlank(typeValue)) {
							fieldData.changeData(null);
							continue;
						}
						ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) typeAnalysisField.getSrcFieldProp();
						FieldData idFieldData = row.getFieldData(idPropName);
						if (idFieldData != null) {
							if (idFieldData.getRawValue() != null) {
								Object idValue = idFieldData.getRawValue();
								Field idField = idFieldData.getFieldMeta().getOriginalField(Field.class);
								// Numeric id columns arrive as BigDecimal and are turned into a
								// long, so a long is both sent to the cache and used as the lookup
								// key; for example 1001 becomes 1001L and 12.7 becomes 12. Other
								// id values are used as they are.
								Object realTypeIdValue = idValue;
								if ((idField.getFieldType() == QingFieldType.Int.toNumber()
										|| idField.getFieldType() == QingFieldType.Number.toNumber())
										&& idValue instanceof BigDecimal) {
									realTypeIdValue = ((BigDecimal) idValue).longValue();
								}
								// The type column's source property maps the type text to an
								// entity type; an unknown type leaves the column unchanged.
								RefEntityType dt = (RefEntityType) itemClassTypeProp.getItemType(typeValue);
								if (dt != null) {
									if (checkLoadBaseDataValueUnnecessarily(dt, itemCLassAnalysisField)) {
										fieldData.changeData(null);
										continue;
									}
									// Loads the single record for this id from the cache; a
									// missing record clears the column.
									Map<Object, DynamicObject> baseData = BusinessDataServiceHelper
											.loadFromCache(new Object[] { realTypeIdValue }, dt);
									DynamicObject dynamicObject = baseData.get(realTypeIdValue);
									if (dynamicObject != null) {												
										ItemClassProp itemClassProp = (ItemClassProp) itemCLassAnalysisField
												.getSrcFieldProp();
										BasedataEntityType bdType = (BasedataEntityType) itemClassProp
												.getComplexType();
										Object value = null;
										// If the analysis field refers to the number property of
										// the declared base-data type, the resolved type's number
										// property is read, otherwise its name property; the
										// declared and resolved types can differ, so the property
										// names come from the resolved one.
										if (StringUtils.equals(itemCLassAnalysisField.getRefProp1().getName(),
												bdType.getNumberProperty())) {
											value = dynamicObject.get(dt.getNumberProperty());
										} else {
											value = dynamicObject.get(dt.getNameProperty());
										}
										if (value != null) {
											// Localized values are reduced to their locale value;
											// a null value leaves the column unchanged.
											if (value instanceof ILocaleString) {
												fieldData.changeData(((ILocaleString) value).getLocaleValue());
											} else {
												fieldData.changeData(value);
											}
										}
									} else {
										fieldData.changeData(null);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Returns true only when the resolved type has a blank alias and the number or name property,
	 * chosen as in processRow, is also blank; a type with an alias always returns false, so
	 * loading goes ahead.
	 */
	public boolean checkLoadBaseDataValueUnnecessarily(RefEntityType dt,AnalysisField itemClassAnalysisField) {
		//别名为空时，检测基础资料实体的编码或名称属性是否存在
		//不存在的话则采用兜底的方案，清空分析字段的值
		if(StringUtils.isBlank(dt.getAlias())) {
			ItemClassProp itemClassProp = (ItemClassProp) itemClassAnalysisField.getSrcFieldProp();
			BasedataEntityType bdType = (BasedataEntityType) itemClassProp.getComplexType();
			String targetProperty = null;
			if (StringUtils.equals(itemClassAnalysisField.getRefProp1().getName(),
					bdType.getNumberProperty())) {
				targetProperty = dt.getNumberProperty();
			} else {
				targetProperty = dt.getNameProperty();
			}
			//获取名称后检测是否为空 是的话则直接走兜底方案 
			if (StringUtils.isBlank(targetProperty)) {
				return true;
			}			
		}		
		return false;
	}
}
