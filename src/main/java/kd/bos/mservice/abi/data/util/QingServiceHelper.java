/*
 * Turns the JSON value of a flex field into flat sub-field values and display labels.
 * convertToFlexDetail walks each auxiliary property in the JSON. For each one, getFlexBaseDataType
 * checks T_META_FIELD to see whether the property references base data. A text value is copied as
 * is; otherwise the base data record is loaded and its properties are spread into prefixed keys.
 * displayLabel supplies the label that each display value is stored under.
 */
package kd.bos.mservice.abi.data.util;

import com.google.gson.JsonSyntaxException;
import com.kingdee.abi.util.JsonUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexBaseDataProp;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.FlexFieldDetail;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

/**
 * 弹性域（辅助属性）相关：辅助属性的基础资料类型、弹性域值的解析
 */
public class QingServiceHelper {

    /**
     * 辅助属性定义所在的实体
     */
    private static final String FLEX_PROPERTY_ENTITY = "bd_flexproperty";

    /**
     * 引用基础资料的辅助属性返回其基础资料类型；文本辅助属性返回 null
     */
    public static FlexBaseDataProp getFlexBaseDataType(String childKey) {
        String refEntity;
        try {
            // Only rows of type 'ref' match, so a text property yields no row and refEntity stays
            // null.
            refEntity = DBExecutorImpl.getInstance().query(
                    "SELECT FREFENTITY FROM T_META_FIELD WHERE FENTITY = ? AND FKEY = ? AND FTYPE = 'ref'",
                    new Object[]{FLEX_PROPERTY_ENTITY, childKey}, rs -> rs.next() ? rs.getString(1) : null);
        } catch (SQLException e) {
            // A database failure is not reported as null; it stops the whole conversion as an
            // unchecked exception.
            throw new IllegalStateException("query flex property " + childKey + " failed", e);
        }
        EntityType entityType = refEntity == null ? null : EntityMetadataCache.getDataEntityType(refEntity);
        // A referenced entity that is missing or is not a RefEntityType is handled like a text
        // property.
        if (!(entityType instanceof RefEntityType)) {
            return null;
        }
        RefEntityType refType = (RefEntityType) entityType;
        // LinkedHashMap keeps the order id, number, name; each entry maps a property name to an
        // array of that same name and its Java type.
        Map<String, Object[]> subProperties = new LinkedHashMap<String, Object[]>();
        subProperties.put("id", new Object[]{"id", Long.class});
        subProperties.put(refType.getNumberProperty(), new Object[]{refType.getNumberProperty(), String.class});
        subProperties.put(refType.getNameProperty(), new Object[]{refType.getNameProperty(), String.class});
        return new FlexBaseDataProp(childKey, refEntity, refType.getNumberProperty(), refType.getNameProperty(), subProperties);
    }

    /**
     * 解析弹性域值（JSON：辅助属性 -> 值，基础资料为其id）。
     * 子属性名与 FlexFieldDomain 生成的一致：基础资料为 弹性域_辅助属性_子属性，文本为 弹性域_辅助属性。
     * 显示值以辅助属性的显示名为标签；invalidBaseDataPropKeys 中的辅助属性跳过，找不到的基础资料只跳过本行的值。
     */
    public static FlexFieldDetail convertToFlexDetail(FlexField flexField, String json, Set<String> invalidBaseDataPropKeys,
                                                      boolean needPkProperty) throws IOException {
        Map<String, Object> values;
        try {
            // Gson syntax errors are rethrown as IOException so callers handle one checked type;
            // JSON null decodes to null and yields an empty detail below.
            values = JsonUtil.decodeFromString(json, LinkedHashMap.class);
        } catch (JsonSyntaxException e) {
            throw new IOException("invalid flex field value: " + json, e);
        }
        // Dots in the flex field key become underscores: key "a.b" with property "c" gives text
        // sub-field "a_b_c" and base data sub-fields such as "a_b_c_id".
        String prefix = flexField.getKey().replace(".", "_");
        Map<String, Object> innerDatas = new LinkedHashMap<String, Object>();
        Set<String> pkPropNames = new HashSet<String>();
        Map<String, String> displayValues = new LinkedHashMap<String, String>();
        if (values == null) {
            return new FlexFieldDetail(innerDatas, pkPropNames, displayValues);
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String childKey = entry.getKey();
            Object value = entry.getValue();
            // Null values and properties listed in invalidBaseDataPropKeys produce neither a
            // sub-field nor a display value.
            if (value == null || invalidBaseDataPropKeys.contains(childKey)) {
                continue;
            }
            // The metadata is queried again for every property of every value; nothing is cached
            // here.
            FlexBaseDataProp baseDataProp = getFlexBaseDataType(childKey);
            if (baseDataProp == null) {
                innerDatas.put(prefix + "_" + childKey, value);
                displayValues.put(displayLabel(flexField, childKey), String.valueOf(value));
                continue;
            }
            // Numeric ids are narrowed to long, so an id such as 1001.0 is looked up as 1001L;
            // strings pass through unchanged.
            Object pk = value instanceof Number ? (Object) ((Number) value).longValue() : value;
            DynamicObject baseData = ORMUtil.loadFromCache(new Object[]{pk},
                    EntityMetadataCache.getDataEntityType(baseDataProp.getEntityName()), true).get(pk);
            // A missing record drops only this property for this value; other properties still get
            // their sub-fields.
            if (baseData == null) {
                continue;
            }
            for (String propName : baseDataProp.getSupportedSubPropertys(true)) {
                String name = prefix + "_" + childKey + "_" + propName;
                innerDatas.put(name, baseData.get(propName));
                // Sub-fields named for id are remembered so they can be removed below and reported
                // to the caller.
                if ("id".equals(propName)) {
                    pkPropNames.add(name);
                }
            }
            // The display value is the record's value for the entry at index 1 of
            // getSupportedSubPropertys(false).
            displayValues.put(displayLabel(flexField, childKey), baseData.getString(baseDataProp.getSupportedSubPropertys(false).get(1)));
        }
        if (!needPkProperty) {
            // Dropping ids changes only innerDatas; pkPropNames still lists them in the returned
            // detail.
            innerDatas.keySet().removeAll(pkPropNames);
        }
        return new FlexFieldDetail(innerDatas, pkPropNames, displayValues);
    }

    /**
     * 辅助属性在弹性域内部字段中的显示名，找不到时为其标识
     */
    private static String displayLabel(FlexField flexField, String childKey) {
        // Linear scan; the first inner field whose key equals childKey supplies its alias.
        for (Field innerField : flexField.getInnerFields()) {
            if (innerField.getKey().equals(childKey)) {
                return innerField.getAlias();
            }
        }
        return childKey;
    }
}
