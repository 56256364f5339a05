/*
 * Picks one flex-field row processor at preparation time, based on the "Scene" parameter, then
 * sends preparation and every row to it. Subject scenes get the subject processor and embedded
 * scenes get the embedded one, so processRow depends on prepareParamDatas having run.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableRowObject;

import java.util.Map;

public class FlexFieldDataProcessorDelegate extends QingTableRowDataProcessorAdapter{

	private IQingTableRowDataProcessor rowDataProcessor;
	
	@Override
	public void prepareParamDatas(Map<String, Object> params) {
		Scene processScene = (Scene)params.get("Scene");
		
		// Each preparation builds a new processor and drops the previous one.
		switch(processScene){
		case SUBJECT:
			rowDataProcessor = new SubjectFlexFieldDataProcessor();
			break;
		case EMBBEDED:
			rowDataProcessor = new EmbeddedFlexFieldDataProceccosr();
			break;
		}
		rowDataProcessor.prepareParamDatas(params);
	}

	@Override
	public void processRow(TableRowObject row) {
		rowDataProcessor.processRow(row);
	}

}
