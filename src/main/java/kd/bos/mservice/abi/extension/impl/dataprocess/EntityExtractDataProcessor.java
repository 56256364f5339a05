/*
 * Chains six field processors in a fixed order, giving each the same parameter map in
 * prepareParamDatas and the same row in processRow. Later processors therefore see field values
 * already changed by earlier ones.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.TableRowObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实体数据抽取的行数据处理器，依次调用各字段数据处理器
 */
public class EntityExtractDataProcessor extends QingTableRowDataProcessorAdapter {
    /**
     * Built once per instance, so the same child instances and their prepared state serve every
     * row.
     */
    private List<IQingTableRowDataProcessor> processorList = new ArrayList<>();

    public EntityExtractDataProcessor() {
        this.processorList.add(new BizEntityNameFieldDataProcessor());
        this.processorList.add(new EntityEnumFieldDataProcessor());
        this.processorList.add(new FlexFieldDataProcessorDelegate());
        this.processorList.add(new ItemClassFieldDataProcessor());
        this.processorList.add(new AdminDivisionFieldDataProcessor());
        this.processorList.add(new MulComboFieldDataProcessor());
    }

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        // Every child receives the full map and reads only the keys it needs; for example,
        // BizEntityNameFieldDataProcessor uses only the runtime entity.
        for (IQingTableRowDataProcessor processor : this.processorList) {
            processor.prepareParamDatas(params);
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        for (IQingTableRowDataProcessor processor : this.processorList) {
            processor.processRow(row);
        }
    }
}
