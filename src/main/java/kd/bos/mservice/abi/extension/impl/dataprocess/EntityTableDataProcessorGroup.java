/*
 * Joins a caller-supplied list of row processors into one processor, forwarding preparation, row
 * processing and disposal to each member in list order. A member therefore sees a row only after
 * all earlier members have changed it.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.TableRowObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityTableDataProcessorGroup extends QingTableRowDataProcessorAdapter{

	private List<IQingTableRowDataProcessor> processorList = new ArrayList<>();

	/**
	 * Keeps the given list itself rather than a copy, so later changes the caller makes to that
	 * list change which processors run; a null list makes every forwarding method fail.
	 */
	public EntityTableDataProcessorGroup(List<IQingTableRowDataProcessor> processorList) {
		this.processorList = processorList;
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

	@Override
	public void dispose() {
		for (IQingTableRowDataProcessor processor : processorList) {
			processor.dispose();
		}
	}

}
