/*
 * Picks an enum field processor by scene, embedded or subject, and forwards preparation and each
 * row to it. Other scenes leave it null, so rows pass through unchanged. dispose does nothing and
 * is not forwarded to the chosen processor.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableRowObject;

import java.util.Map;

import kd.bos.mservice.abi.extension.common.ProcessorParamName;

public class EntityEnumFieldDataProcessor implements IQingTableRowDataProcessor {

    private IQingTableRowDataProcessor enumFieldDataProcessor;

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        Scene scene = (Scene) params.get(ProcessorParamName.PROCESS_SCENE);
        // A null scene makes this switch throw NullPointerException before any processor is
        // chosen.
        switch (scene) {
            case EMBBEDED:
                enumFieldDataProcessor = new QingEmbbededEnumFieldDataProcessor();
                break;
            case SUBJECT:
                enumFieldDataProcessor = new QingSubjectEnumFieldDataProcessor();
                break;
            default:
                break;
        }

        if (null != enumFieldDataProcessor) {
            enumFieldDataProcessor.prepareParamDatas(params);
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        if (null != enumFieldDataProcessor) {
            enumFieldDataProcessor.processRow(row);
        }
    }

    @Override
    public void dispose() {
    }
}
