/*
 * Turns the raw JSON held in a row's flex-field columns into formatted detail values and fills
 * composite inner fields from it. prepareParamDatas takes the runtime entity from the parameter
 * map and caches its flex fields, and processRow then handles each cached field, so preparation
 * must run first. A per-field set of invalid base-data keys is kept on the runtime entity and
 * passed to every conversion, so it lasts across rows.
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

public class FlexFieldDataPreviewProcessor extends QingTableRowDataProcessorAdapter{

	private List<ErpRuntimeFlexField> runtimeFlexFields = new ArrayList<>();
	private BizRuntimeEntity runtimeEntity;
	
	@Override
	public void prepareParamDatas(Map<String, Object> params) {
		// Expects a BizRuntimeEntity under "runtimeEntity"; the flex-field list is rebuilt on each
		// call.
		runtimeEntity = (BizRuntimeEntity)params.get("runtimeEntity");
		runtimeFlexFields = getErpFlexFields();
	}

	/**
	 * Casts every flex field of the entity to ErpRuntimeFlexField; any other implementation in the
	 * map throws ClassCastException.
	 */
	private List<ErpRuntimeFlexField> getErpFlexFields() {
		List<ErpRuntimeFlexField> flexFields = new ArrayList<>(10);
		for (IRuntimeFlexField flexField : runtimeEntity.getFlexFieldMap().values()){
			ErpRuntimeFlexField runtimeFlexField = (ErpRuntimeFlexField)flexField;
			flexFields.add(runtimeFlexField);
		}
		return flexFields;
	}
	
	@Override
	public void processRow(TableRowObject row) {
		for (ErpRuntimeFlexField flexField : runtimeFlexFields){
			processFlexFieldDetail(row,flexField);
		}
	}	

	private void processFlexFieldDetail(TableRowObject row,ErpRuntimeFlexField runtimeFlexField){
		FlexField flexField = runtimeFlexField.getFlexField();
		// Rows without a column for this flex field's key are skipped.
		FieldData fieldData = row.getFieldData(flexField.getKey());
		if (null != fieldData){
			Object rawValue = fieldData.getRawValue();
			// Null or blank raw values are left unchanged.
			if (null == rawValue){
				return;
			}
			String json = String.valueOf(rawValue);
			if (json.trim().isEmpty()){
				return ;
			}
			
			try {
				// The set is looked up by the runtime field key and is created and stored on the
				// first miss, so later rows for the same field reuse the same set.
				Set<String> invalidBaseDataPropKeys = (Set<String>) runtimeEntity.getInvalidBaseFlexDatas().get(runtimeFlexField.getFieldKey());
				if (null == invalidBaseDataPropKeys){
					invalidBaseDataPropKeys = new HashSet<>(10);
					runtimeEntity.getInvalidBaseFlexDatas().put(runtimeFlexField.getFieldKey(), invalidBaseDataPropKeys);
				}
				FlexFieldDetail detailedFlexField = 
						QingServiceHelper.convertToFlexDetail(runtimeFlexField.getFlexField(),json, invalidBaseDataPropKeys,false);
				// For composite fields, each property listed in the "flexRefProps" custom info
				// copies its non-null value from the detail's inner data into the inner field
				// named by the property's associate name.
				if (fieldData instanceof ComplexFieldData) {
					ComplexFieldData complexFieldData = (ComplexFieldData) fieldData;
					Map<String, Object> subPropertyValues = detailedFlexField.getInnerFlexPropDatas();
					List<Property> allFlexRefProps = (List<Property>)(flexField.getCustomInfo("flexRefProps"));
					if (allFlexRefProps != null) {
						for (Property property : allFlexRefProps) {
							Object value = subPropertyValues.get(property.getName());
							if (null != value) {
								complexFieldData.setInnerFieldDataIgnoreUnExist(property.getAssociateName(), value);
							}
						}
					}
				}
				// When the formatted JSON equals the raw text, the field is set to an empty
				// string; any other result replaces the raw value.
				String formatValue = detailedFlexField.formateAsJson();
				boolean formatError = formatValue.equals(json);
				fieldData.changeData(formatError?"":formatValue);
			} catch (IOException e) {
				LogUtil.error("handle flex prop value error",e);
			}
		}
	}
}
