/*
 * For union-unit entities, overwrites each row's custom_biz_entity_name field with the root
 * entity's alias, or the entity's own alias when there is no root. prepareParamDatas makes this
 * decision once, and processRow applies it to every row.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;

import java.util.Map;

import kd.bos.mservice.abi.extension.common.ProcessorParamName;

/**
 * 子实体名字字段数据处理
 */
public class BizEntityNameFieldDataProcessor extends QingTableRowDataProcessorAdapter {

    /**
     * 是否为联合单元实体，需要替换实体名字段数据
     */
    private boolean isNeedHandleEntityNameFieldData;
    /**
     * 父实体名字
     */
    private String entityAlias;

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        // Only the runtime entity is read. Without it the flag stays false and rows pass through
        // unchanged.
        RuntimeEntity runtimeEntity = (RuntimeEntity) params.get(ProcessorParamName.RUNTIME_ENTITY);

        if (null != runtimeEntity) {
            AbstractEntity entity = runtimeEntity.getOrinalEntity();
            if (entity.isUnionUnitEntity()) {
                isNeedHandleEntityNameFieldData = true;
                AbstractEntity rootEntity = runtimeEntity.getRootEntity();
                entityAlias = null != rootEntity ? rootEntity.getAlias() : entity.getAlias();
            }
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        if (isNeedHandleEntityNameFieldData) {
            // Rows without this column are skipped.
            FieldData fieldData = row.getFieldData("custom_biz_entity_name");
            if (null != fieldData) {
                fieldData.changeData(entityAlias);
            }
        }
    }
}
