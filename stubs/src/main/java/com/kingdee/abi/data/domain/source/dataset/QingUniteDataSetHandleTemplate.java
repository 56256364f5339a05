// Stand-in for the host platform's data set handling template: binds each row, runs the row processor and
// the entity post-processor, and hands the rows to the callback.
package com.kingdee.abi.data.domain.source.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kingdee.abi.api.customtable.interfaces.IQingEntityDataPostProcessor;
import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.Scene;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

public abstract class QingUniteDataSetHandleTemplate {

    private final IQingTableRowDataProcessor rowDataProcessor;

    private final IRowDataHandleCallBack dataHandleCallBack;

    protected String warningMsg;

    public QingUniteDataSetHandleTemplate(IQingTableRowDataProcessor rowDataProcessor, IRowDataHandleCallBack dataHandleCallBack) {
        this.rowDataProcessor = rowDataProcessor;
        this.dataHandleCallBack = dataHandleCallBack;
    }

    /** Why the entity post-processor could not be used; null when nothing went wrong. */
    public String getWarningMsg() {
        return warningMsg;
    }

    protected abstract IQingEntityDataPostProcessor getPostProcessor(RuntimeEntity runtimeEntity);

    protected abstract void checkInterrupted() throws InterruptedException;

    protected abstract void bindFieldData(IQingUniteDataSet dataSet, RuntimeEntity runtimeEntity, Map<String, FieldData> rowFieldDatas) throws Exception;

    protected abstract Map<String, FieldData> initRowFieldDataMap(IQingUniteDataSet dataSet, RuntimeEntity runtimeEntity) throws Exception;

    public void processDataSet(RuntimeEntity runtimeEntity, IQingUniteDataSet dataSet) throws Exception {
        Map<String, FieldData> rowFieldDatas = initRowFieldDataMap(dataSet, runtimeEntity);
        IQingEntityDataPostProcessor postProcessor = getPostProcessor(runtimeEntity);
        if (rowDataProcessor != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("runtimeEntity", runtimeEntity);
            params.put("Scene", Scene.SUBJECT);
            params.put("metaInfo", runtimeEntity.getMetaInfo());
            rowDataProcessor.prepareParamDatas(params);
        }
        try {
            while (dataSet.next()) {
                checkInterrupted();
                bindFieldData(dataSet, runtimeEntity, rowFieldDatas);
                TableRowObject row = new TableRowObject(rowFieldDatas);
                if (rowDataProcessor != null) {
                    rowDataProcessor.processRow(row);
                }
                List<Map<String, FieldData>> rows = postProcessor == null
                        ? Collections.singletonList(rowFieldDatas) : new ArrayList<Map<String, FieldData>>(postProcessor.process(rowFieldDatas));
                row.fireRowDeleted(rows.isEmpty());
                for (Map<String, FieldData> rowData : rows) {
                    dataHandleCallBack.handle(rowData);
                }
            }
        } finally {
            if (rowDataProcessor != null) {
                rowDataProcessor.dispose();
            }
        }
    }
}
