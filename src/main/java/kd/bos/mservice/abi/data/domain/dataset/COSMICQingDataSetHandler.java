/*
 * Processes one entity's data set row by row for the base template and supplies the
 * platform-specific pieces. It picks a post processor from the decoded associate name, runs
 * optional interrupt checks against the request context captured at construction, and holds a
 * query token for the whole run. Before any row is read, initRowFieldDataMap builds one FieldData
 * per distinct associate name. bindFieldData then fills each FieldData with the current row's raw
 * value, read with the property's input data type. Fields flagged as absent from the data set are
 * created but skipped during binding.
 */
package kd.bos.mservice.abi.data.domain.dataset;

import com.kingdee.abi.api.customtable.interfaces.IQingEntityDataPostProcessor;
import com.kingdee.abi.api.customtable.interfaces.IQingTableRowDataProcessor;
import com.kingdee.abi.api.customtable.model.ComplexFieldData;
import com.kingdee.abi.api.customtable.model.FieldData;
import com.kingdee.abi.api.customtable.model.FieldMeta;
import com.kingdee.abi.api.customtable.model.FieldType;
import com.kingdee.abi.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.abi.common.limitation.LimitScene;
import com.kingdee.abi.common.limitation.TokenLimiter;
import com.kingdee.abi.data.domain.source.dataset.IQingUniteDataSet;
import com.kingdee.abi.data.domain.source.dataset.IRowDataHandleCallBack;
import com.kingdee.abi.data.domain.source.dataset.QingUniteDataSetHandleTemplate;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.datasource.meta.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.mservice.abi.data.exception.EntityPostProcessorInstanceException;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.extension.common.EntityPostProcessorFactory;

/**
 * 云苍穹数据集处理器
 */
public class COSMICQingDataSetHandler extends QingUniteDataSetHandleTemplate {

    /**
     * 是否检查中断
     */
    private boolean needCheckInterrupt = false;

    /**
     * 当前调用上下文
     */
    private ServerRequestInvokeContext serverRequestInvokeContext;

    public COSMICQingDataSetHandler(IQingTableRowDataProcessor rowDataProcessor,
                                    IRowDataHandleCallBack dataHandleCallBack, boolean needCheckInterrupt) {
        super(rowDataProcessor, dataHandleCallBack);
        this.needCheckInterrupt = needCheckInterrupt;
        if (needCheckInterrupt) {
            // The context is captured once here, so later interrupt checks use the context that
            // was current at construction, not at check time.
            serverRequestInvokeContext = ServerRequestInvokeContext.get();
        }
    }

    @Override
    protected IQingEntityDataPostProcessor getPostProcessor(RuntimeEntity runtimeEntity) {
        String associateName = runtimeEntity.getAssociateName();
        // The associate name is JSON that carries the app id, the entity number and the entry
        // entity name used to pick the post processor.
        ERPCloudEntityAssociateName entityAssociateName = ERPCloudEntityAssociateName.decodeFormJson(associateName);

        String appId = entityAssociateName.getAppId();
        String entityNumber = entityAssociateName.getEntityNumber();
        String entryEntityName = entityAssociateName.getEntryEntityName();

        IQingEntityDataPostProcessor postProcessor = null;
        try {

            postProcessor = EntityPostProcessorFactory.createPostProcessor(appId, entityNumber, entryEntityName);

        } catch (EntityPostProcessorInstanceException e) {
            // A failure to create the post processor does not stop processing: the message goes
            // into the inherited warningMsg and null is returned.
            warningMsg = e.getMessage();
        }

        return postProcessor;
    }

    @Override
    protected void checkInterrupted() throws InterruptedException {
        if (needCheckInterrupt) {
            // When the flag is off, nothing is checked and this never throws.
            ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
        }
    }

    /**
     * 绑定字段数据
     *
     * @param dataSet         数据集
     * @param runtimeEntity   运行时实体
     * @param rowFieldDatas   字段数据
     * @throws Exception 异常
     */
    @Override
    protected void bindFieldData(IQingUniteDataSet dataSet, RuntimeEntity runtimeEntity,
                                 Map<String, FieldData> rowFieldDatas) throws Exception {
        // Only selected primary properties supply a data type. Any other associate name is read
        // with a null type and gets the unconverted value.
        Map<String, RuntimeProperty> runtimePropertyMap = runtimeEntity.getSelectedPriAssociatePropertyMap();

        for (Map.Entry<String, FieldData> fieldDataEntry : rowFieldDatas.entrySet()) {
            String propertyAssociateName = fieldDataEntry.getKey();
            FieldData fieldData = fieldDataEntry.getValue();
            // Cleared before every row, so a field skipped below keeps no value from the previous
            // row.
            fieldData.clearCurrent();

            if (fieldData.isNotOrmField()) {
                continue;
            }

            // 设置当前原始值
            RuntimeProperty selectedPriProperty = runtimePropertyMap.get(propertyAssociateName);
            DataType dataType = null == selectedPriProperty ? null : selectedPriProperty.getInputDataType();
            // Example: for a property whose input type is DATE, COSMICEntityDataSet returns
            // getDate. For a Boolean column read with the default type, the result is "1" or "0".
            Object value = dataSet.readColumnData(propertyAssociateName, dataType);
            fieldData.bindRawValue(value);
        }
    }

    @Override
    public void processDataSet(RuntimeEntity runtimeEntity, IQingUniteDataSet dataSet) throws Exception {
        // A single limiter is shared for the BIZ_ENTITY_QUERY scene. The token is released in
        // finally, so a processing exception does not leave it held.
        TokenLimiter queryToken = TokenLimiter.getOrCreateLimiter(LimitScene.BIZ_ENTITY_QUERY, null);

        try {
            queryToken.acquireToken();
            super.processDataSet(runtimeEntity, dataSet);
        } finally {
            queryToken.releaseToken();
        }
    }

    /**
     * 初始化字段数据
     *
     * @param dataSet         数据集
     * @param runtimeEntity   运行时实体
     * @return Map<String, FieldData>
     * @throws Exception 异常
     */
    @Override
    protected Map<String, FieldData> initRowFieldDataMap(IQingUniteDataSet dataSet, RuntimeEntity runtimeEntity)
        throws Exception {
        // Keyed by associate name. Each FieldData can carry more than one property name when
        // several properties share a column.
        Map<String, FieldData> rowFieldDatas = new HashMap<>(16);
        // 所有运行时属性
        List<RuntimeProperty> allRuntimeProperties = runtimeEntity.getAllProperties();
        // 同一个字段可能被多个维度属性引用，用这个来保存已经处理的字段
        Set<String> addedFieldNames = new HashSet<>(16);
        for (RuntimeProperty runtimeProperty : allRuntimeProperties) {
            String associateName = runtimeProperty.getAssociateName();
            // 跳过计算的字段、树的子字段和联合无效的字段
            if (runtimeProperty.isCalculation() || runtimeProperty.getParentProp() != null ||
                runtimeProperty.isInvalid4Union()) {
                continue;
            }
            if (addedFieldNames.contains(associateName)) {
                // 多个维度属性引用同一个字段，把名称追加到已有的字段数据上
                rowFieldDatas.get(associateName).addOtherFieldNameForSameRawName(runtimeProperty.getName());
                continue;
            }

            // 未找到元数据的动态属性
            if (runtimeProperty.isNotExisted()) {
                // A property without metadata gets a FieldData with no meta field and is marked
                // non-ORM, so bindFieldData never reads it. Its name is not added to
                // addedFieldNames.
                FieldData fieldData = new FieldData(associateName, runtimeProperty.getName(), null);
                fieldData.setNotOrmField(true);

                FieldMeta<Field> fieldMeta = new FieldMeta<>(null, associateName);
                fieldData.setFieldMeta(fieldMeta);
                rowFieldDatas.put(associateName, fieldData);
                continue;
            }

            // The meta field may be null; getFieldType then treats it as SIMPLE.
            Field metaField = (Field)runtimeProperty.getMetaField();
            FieldType fieldType = getFieldType(metaField);
            // The name is recorded before the FieldData is built, so a later property with the
            // same associate name is attached to this entry instead of creating a new one.
            addedFieldNames.add(associateName);

            FieldData fieldData = null;
            switch (fieldType) {
                case COMPLEX_FLEX:// 扩展字段
                    TreeProperty treeProperty =
                        runtimeEntity.getOrinalEntity().getTreeProperty(runtimeProperty.getName());

                    List<FieldData> childrenDatas = new ArrayList<>(10);
                    if (null != treeProperty) {
                        List<Property> flexInnerProperties = treeProperty.getChildren();
                        for (Property property : flexInnerProperties) {
                            childrenDatas.add(new FieldData(property.getAssociateName(), property.getName(), null));
                        }
                    }
                    fieldData = new ComplexFieldData(fieldType, associateName, runtimeProperty.getName(),
                        null, childrenDatas);

                    break;
                case COMPLEX_CUSTOM:// 自定义复合字段
                case SIMPLE:// 简单字段
                default:
                    fieldData = new FieldData(associateName, runtimeProperty.getName(), null);
            }

            // 字段是否是动态列
            boolean existInOrm = dataSet.checkFieldExist(associateName);
            // A column missing from the data set is marked non-ORM, which makes bindFieldData skip
            // it on every row.
            fieldData.setNotOrmField(!existInOrm);
            FieldMeta<Field> fieldMeta = new FieldMeta<>(metaField, associateName);
            fieldData.setFieldMeta(fieldMeta);
            rowFieldDatas.put(associateName, fieldData);
        }
        return rowFieldDatas;
    }

    /**
     * 获取字段类型
     *
     * @param field  字段
     * @return FieldType
     */
    private FieldType getFieldType(Field field) {
        // A missing meta field is treated as a plain field.
        if (null == field) {
            return FieldType.SIMPLE;
        }

        // The flex check runs before the complex check, so a field that matched both would be
        // classified as COMPLEX_FLEX.
        if (field instanceof FlexField) {
            return FieldType.COMPLEX_FLEX;
        }

        if (field instanceof ComplexField) {
            return FieldType.COMPLEX_CUSTOM;
        }

        return FieldType.SIMPLE;
    }

}
