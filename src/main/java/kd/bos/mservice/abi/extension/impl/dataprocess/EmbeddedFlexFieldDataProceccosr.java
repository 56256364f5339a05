/*
 * Expands flex (auxiliary property) columns of embedded tables into their sub-field values.
 * prepareParamDatas indexes column positions from MetaInfo, then collects FlexField columns and
 * their referenced properties from QingMeta; both parameters must be present. processRow decodes
 * each flex raw value, copies sub-values into the complex field and rewrites it as JSON. It also
 * attaches a listener that unhides the selected sub-columns in the shared MetaInfo if the row is
 * not deleted.
 */
package kd.bos.mservice.abi.extension.impl.dataprocess;

import com.kingdee.abi.api.customtable.interfaces.ITableRowDeleteListener;
import com.kingdee.abi.api.customtable.interfaces.QingTableRowDataProcessorAdapter;
import com.kingdee.abi.api.customtable.model.ComplexFieldData;
import com.kingdee.abi.api.customtable.model.TableRowObject;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.FlexFieldDetail;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.data.util.QingServiceHelper;
import kd.bos.mservice.abi.extension.common.ProcessorParamName;

/**
 * 表格内的辅助属性数据处理器
 */
public class EmbeddedFlexFieldDataProceccosr extends QingTableRowDataProcessorAdapter {

    private MetaInfo metaInfo;
    /**
     * Passed to convertToFlexDetail for every row, so whatever it collects persists across all
     * rows handled by this instance.
     */
    private Set<String> invalidBaseFlex = new HashSet<>();
    private List<FlexField> flexFieldList = new ArrayList<>();
    private Map<String, List<Property>> flexFieldAllRefProps = new HashMap<>();
    /**
     * Maps each field name to its position in metaInfo.getFieldNames(); with duplicate names, the
     * last position wins.
     */
    private Map<String, Integer> colIndexMap = new HashMap<>();

    @Override
    public void prepareParamDatas(Map<String, Object> params) {
        QingMeta qingMeta = (QingMeta) params.get(ProcessorParamName.QING_META);
        this.metaInfo = (MetaInfo) params.get(ProcessorParamName.META_INFO);

        initColIndex();
        prepareFlexFieldDatas(qingMeta);
    }

    private void initColIndex() {
        // 构建字段索引
        List<String> fieldNames = metaInfo.getFieldNames();
        for (int index = 0; index < fieldNames.size(); index++) {
            colIndexMap.put(fieldNames.get(index), index);
        }
    }

    private void prepareFlexFieldDatas(QingMeta qingMeta) {
        //嵌入要展示为子列的辅助属性及关联项目准备操作
        for (Field field : qingMeta.getColumns()) {
            if (field instanceof FlexField) {
                FlexField flexField = (FlexField) field;
                flexFieldList.add(flexField);

                // An unchecked cast: the flexRefProps custom info is expected to hold a
                // List<Property>. If it is missing, processRow fails on that field and the outer
                // catch ends the row's flex handling.
                flexFieldAllRefProps.put(flexField.getKey(),
                        (List<Property>) flexField.getCustomInfo("flexRefProps"));
            }
        }
    }

    @Override
    public void processRow(TableRowObject row) {
        // 行内可见的子列
        Set<Integer> visibleFlexInnerFieldIndexSet = new HashSet<>();

        try {
            for (FlexField flexField : flexFieldList) {
                ComplexFieldData complexFieldData = row.getFieldData(flexField.getKey(),
                        ComplexFieldData.class);
                // Missing or blank flex values are skipped and add no visible columns.
                if (null == complexFieldData || StringUtils.isBlank(complexFieldData.getRawValue())) {
                    continue;
                }
                FlexFieldDetail flexFieldDetail = QingServiceHelper.convertToFlexDetail(flexField, complexFieldData.getRawValue(), invalidBaseFlex, true);
                Map<String, Object> subPropertyValues;
                try {
                    // The NoSuchMethodError catch lets older platform libraries without the
                    // boolean overload fall back to the no-argument form; an error is logged each
                    // time.
                    subPropertyValues = flexFieldDetail.getInnerFlexPropDatas(true);
                } catch (NoSuchMethodError e) {
                    // 兼容没有该方法的旧版本
                    subPropertyValues = flexFieldDetail.getInnerFlexPropDatas();
                    LogUtil.error("Need to update your bos to obtain complete flex filtering function", e);
                }

                List<Property> allFlexRefProps = flexFieldAllRefProps.get(flexField.getKey());
                for (int i = 0; i < allFlexRefProps.size(); i++) {
                    Property property = allFlexRefProps.get(i);
                    String propName = property.getName();
                    Object value = subPropertyValues.get(propName);

                    // Values are looked up by property name but stored under the associate name.
                    // Only non-null values are copied, and only selected properties mark their
                    // column as visible.
                    if (null != value) {
                        if (property.isSelected()) {
                            visibleFlexInnerFieldIndexSet.add(colIndexMap.get(propName));
                        }
                        complexFieldData.setInnerFieldData(property.getAssociateName(), value);
                    }
                }
                // An empty sub-value map writes an empty string instead of JSON.
                complexFieldData.changeData(subPropertyValues.isEmpty() ? "" : flexFieldDetail.formateAsJson());
            }
        } catch (Exception e) {
            // One failure abandons the remaining flex fields of this row, but the listener below
            // is still added with the indexes gathered so far.
            LogUtil.warn("get embedded flex field ref prop value failed:" + e.getMessage());
        }

        // 添加一个监听器，如果有删除列的操作需要通知出来
        row.addDeleteListener(new RowDeleteListener(visibleFlexInnerFieldIndexSet));
    }

    /**
     * 行数据的删除监听器
     * 如果行没有被删除，则需要取消隐藏其子列
     */
    private class RowDeleteListener implements ITableRowDeleteListener {
        /**
         * Uses the enclosing processor's metaInfo, so the unhiding affects the table's shared
         * metadata.
         */
        private Set<Integer> visibleFlexInnerFieldIndexSet;


        public RowDeleteListener(Set<Integer> visibleFlexInnerFieldIndexSet) {
            this.visibleFlexInnerFieldIndexSet = visibleFlexInnerFieldIndexSet;
        }

        /**
         * 如果行没有删除，那么取消其子列的隐藏状态
         *
         * @param isDeleted
         *            true:行删除了
         */
        @Override
        public void onRowDeleted(boolean isDeleted) {
            // Deleted rows leave their columns hidden, and this listener only ever unhides
            // columns, never hides them.
            if (!isDeleted) {
                for (Integer index : visibleFlexInnerFieldIndexSet) {
                    metaInfo.setFieldHide(index, false);
                }
            }
        }
    }
}
