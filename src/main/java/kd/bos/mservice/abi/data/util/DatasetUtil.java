/*
 * Helpers on kd.bos.algo DataSets. reduceMultiBasedata collapses rows that share the group keys
 * into one row, joining the values of a single field with ";" through a custom aggregate. join
 * attaches the columns of a right dataset to a left one on same-named key fields, leaving field
 * names unchanged. Both return a finished DataSet built from the input's operations.
 */
package kd.bos.mservice.abi.data.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.CustomAggFunction;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.utils.StringUtils;

import org.apache.commons.collections.CollectionUtils;

public class DatasetUtil {
    /**
     * 合并多值数据
     */
    public static DataSet reduceMultiBasedata(DataSet multiRows, String... groupKeys) {
        // The aggregated field is the one at index 1 of the row meta, so the input must have at
        // least that many fields and put the multi-value field there.
        String fieldName = multiRows.getRowMeta().getFieldName(1);
        return multiRows.groupBy(groupKeys).agg(new CustomAggFunction<Object>("groupConcat",
                DataType.StringType) {
            @Override
            public String newAggValue() {
                // Starts from an empty string so the first value is taken as is, without a leading
                // separator.
                return "";
            }

            @Override
            public String addValue(Object s, Object anotherItem) {
                // Null becomes an empty segment; for example values "a", null, "b" give "a", then
                // "a;", then "a;;b", while a leading null is dropped because the running value is
                // still empty.
                if (anotherItem == null) {
                    anotherItem = "";
                }
                String s1 = String.valueOf(s);
                String s2 = String.valueOf(anotherItem);
                return StringUtils.isEmpty(s1) ? s2 : StringUtils.join(new Object[]{s1, s2}, ";");
            }

            @Override
            public String combineAggValue(Object s, Object anotherItem) {
                String s1 = String.valueOf(s);
                String s2 = String.valueOf(anotherItem);
                return StringUtils.isEmpty(s1) ? s2 : StringUtils.join(new Object[]{s1, s2}, ";");
            }

            @Override
            public String getResult(Object s) {
                return String.valueOf(s);
            }
            // cast(字段 as String),字段
        }, "cast(" + fieldName + " as String)", fieldName).finish();
    }

    /**
     * 将右边的字段加在左边，右边的字段名不用变动
     * @param leftDataSet 左边的数据
     * @param rightDataSet 右边的数据
     * @param joinType join类型
     * @param joinFields join的字段，左右边必须都有这个字段
     * @return 合并后的dataset
     */
    public static DataSet join(DataSet leftDataSet, DataSet rightDataSet, JoinType joinType, Set<String> joinFields) {
        // Held in a HashSet, so the left columns come out in hash order rather than their original
        // order.
        Set<String> currentFields = new HashSet<>(Arrays.asList(leftDataSet.getRowMeta().getFieldNames()));
        // Join keys are taken out of the right-hand columns because the left side already supplies
        // them.
        Collection<String> selectableFields = CollectionUtils.subtract(Arrays.asList(rightDataSet.getRowMeta().getFieldNames()), joinFields);
        JoinDataSet joinDataSet = leftDataSet.join(rightDataSet, joinType);
        for (String field : joinFields) {
            // Each join field adds one equality between same-named columns, so several fields form
            // a composite key.
            joinDataSet = joinDataSet.on(field, field);
        }
        return joinDataSet.select(currentFields.toArray(new String[0]), selectableFields.toArray(new String[0]))
                .finish();
    }



}
