/*
 * Bundles a fixed set of six field processors into one row processor, so a caller can prepare all
 * of them from one parameter map and then pass each row through every one of them. Both passes
 * walk the list in the order it was filled, so each processor sees row values that earlier
 * processors have already changed.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.TableRowObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityPreviewDataProcessor extends QingTableRowDataProcessorAdapter {

	private List<IQingTableRowDataProcessor> processorList = new ArrayList<>();
	
	/**
	 * The order of these adds is the order both passes run in.
	 */
	public EntityPreviewDataProcessor() {
		processorList.add(new BizEntityNameFieldDataProcessor());
		processorList.add(new EntityEnumFieldDataProcessor());
		processorList.add(new FlexFieldDataPreviewProcessor());
		processorList.add(new ItemClassFieldDataProcessor());
		processorList.add(new AdminDivisionFieldDataProcessor());
		processorList.add(new MulComboFieldDataProcessor());
	}
	
	@Override
	public void prepareParamDatas(Map<String, Object> params) {
		for (IQingTableRowDataProcessor processor : processorList) {
			processor.prepareParamDatas(params);
		}
	}

	@Override
	public void processRow(TableRowObject row) {
		for (IQingTableRowDataProcessor processor : processorList) {
			processor.processRow(row);
		}
	}
}
