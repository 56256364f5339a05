/*
 * Turns flex field metadata into designer Property objects. convertFlexPropToQingProp expands one
 * child field of a flex field in one of two ways. If the child is base data, it yields one
 * property per supported sub-property; otherwise it yields a single string property. Either way,
 * the flex field and child keys are encoded into names and extension data. selectFlexFieldInfo
 * collects, for each flex sub-view of a MetaInfo, the properties of the fields that MetaInfo can
 * index. The two private mappers turn source types into DesigningDataType and fall back to STRING.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.DataType;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexBaseDataProp;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingFieldTypeConverter;
import kd.bos.mservice.abi.data.util.QingServiceHelper;

/**
 * Holds no state, so an instance can be shared between callers.
 */
public class FlexFieldDomain {

    /**
     * 根据配置转换子属性
     *
     * @param needPkProperty 是否需要pk属性
     */
    public List<Property> convertFlexPropToQingProp(String flexFieldName, Field childField, boolean needPkProperty) {
        // Any exception yields an empty list, even after some properties were built. A blank
        // sub-property name instead returns the properties built so far.
        List<Property> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Every ".value" occurrence is removed, so "f.value" becomes "f"; the untouched
        // flexFieldName is still used for the name and the associate name.
        String flexFieldPrefix = flexFieldName.replace(".value", ""); // 去除辅助资料value后缀
        try {
            FlexBaseDataProp flexBaseDataProp = QingServiceHelper.getFlexBaseDataType(
                    childField.getKey());
            // A null lookup means the child is not base data, and control falls through to the
            // single text property below.
            if (null != flexBaseDataProp) {
                // flex 子属性经过特殊处理
                List<String> supportedProps;
                // NoSuchMethodError means the runtime lacks the overload that takes
                // needPkProperty. The no-argument list is used instead, and the error is logged
                // only when the pk property was requested.
                try {
                    supportedProps = flexBaseDataProp.getSupportedSubPropertys(needPkProperty);
                } catch (NoSuchMethodError e) {
                    supportedProps = flexBaseDataProp.getSupportedSubPropertys();
                    if (needPkProperty) {
                        LogUtil.error("Need to update your bos to obtain complete flex filtering function", e);
                    }
                }
                // Example with flexFieldName "f.value", child key "k", entity name "e" and
                // propName "number": the filter name is "f_k.e.number" and subFlexFieldKey is
                // "k.number". The name is "f_value_k_number" and the associate name is
                // "f.value.k.number".
                for (String propName : supportedProps) {
                    if (StringUtils.isBlank(propName)) {
                        // 不应抛异常
                        LogUtil.warn("flex base data prop have no configurations for number or name ,base data key:"
                                + flexBaseDataProp.getKey() + " ,flex filed:" + flexFieldName);
                        return result;
                    }
                    Property baseSubProp = new Property();
                    // pk类型字段设置为不选中
                    if (propName.equals("id")) {
                        baseSubProp.setSelected(false);
                    }
                    //辅助资料字段不需要 冗余 orm独有信息
                    baseSubProp.addExtensionData("isOrmSupported", false);
                    sb.append(flexFieldPrefix);
                    sb.append("_");
                    sb.append(childField.getKey());
                    sb.append(".");
                    sb.append(flexBaseDataProp.getEntityName()); //实体名
                    sb.append(".");
                    sb.append(propName);
                    baseSubProp.addExtensionData("billFlexFieldFilterName", sb.toString());
                    // The builder is reused across iterations and the text branch, so it is
                    // cleared after each use.
                    sb.delete(0, sb.length());
                    baseSubProp.addExtensionData("subFlexFieldKey", childField.getKey() + "." + propName);

                    // 已辅助资料字段本身做前缀
                    baseSubProp.setName(flexFieldName.replace(".", "_") + "_" + childField.getKey()
                            + "_" + propName); // 转换点字符
                    baseSubProp.setAssociateName(flexFieldName + "." + childField.getKey() + "." + propName);
                    // The sub-property type comes from its Java class through
                    // QingFieldTypeConverter, and unmapped types become STRING.
                    Class propClassType = flexBaseDataProp.getPropertyType(propName);
                    DesigningDataType dataType = mapFromQingFieldType(QingFieldTypeConverter.convert(propClassType));
                    baseSubProp.setDataType(dataType);
                    baseSubProp.setAppointedDataType(dataType);

                    LocaleString aliasLocal = childField.getName();
                    // The alias prefix falls back to the child key when the child has no localized
                    // name.
                    String aliasPrefix = null != aliasLocal ? aliasLocal.getLocaleValue() : childField.getKey();
                    baseSubProp.setAlias(aliasPrefix + "." + flexBaseDataProp.getAlias(propName));
                    result.add(baseSubProp);
                }
                return result;
            }
            // Text fallback uses the naming above without the entity and sub-property parts, for
            // example name "f_value_k" and filter name "f_k", and is always typed STRING. The
            // child name is read without a null check here, so a missing name ends in the catch
            // and an empty list.
            Property textFlexProperty = new Property();
            sb.append(flexFieldPrefix);
            sb.append("_");
            sb.append(childField.getKey());
            textFlexProperty.addExtensionData("billFlexFieldFilterName", sb.toString());
            sb.delete(0, sb.length());
            textFlexProperty.addExtensionData("subFlexFieldKey", childField.getKey());
            //辅助资料字段不需要 冗余 orm独有信息
            textFlexProperty.addExtensionData("isOrmSupported", false);
            textFlexProperty.setName(flexFieldName.replace(".", "_") + "_" + childField.getKey()); // 转换点字符
            textFlexProperty.setAssociateName(flexFieldName + "." + childField.getKey());
            textFlexProperty.setDataType(DesigningDataType.STRING);
            textFlexProperty.setAppointedDataType(DesigningDataType.STRING);
            textFlexProperty.setAlias(childField.getName().getLocaleValue());
            result.add(textFlexProperty);
            return result;
        } catch (Exception e) {
            LogUtil.error("convert flex prop error", e);
            return new ArrayList<>();
        }
    }

    /**
     * Maps each sub-view name of type 1 to its properties and returns an empty map when there are
     * no sub-views. A sub-view with null items gets no entry, and one whose items match no field
     * gets an empty list. A later sub-view with the same name replaces an earlier one. Every item
     * is cast to DSMetaFieldItem, and items whose name metaInfo cannot index (index -1) are
     * dropped.
     */
    public Map<String, List<Property>> selectFlexFieldInfo(MetaInfo metaInfo) {
        Map<String, List<Property>> results = new HashMap<>();
        List<DSMetaEntitySubView> subViews = metaInfo.getSubViews();
        if (null == subViews) {
            return results; // 结果为空直接返回
        }
        for (DSMetaEntitySubView subView : subViews) {
            if (subView.getSubViewType() == 1) {
                List<Property> flexProps = new ArrayList<>();
                List<AbstractDSViewItem> viewItems = subView.getViewItems();
                if (null == viewItems) {
                    continue;
                }
                for (AbstractDSViewItem item : viewItems) {
                    DSMetaFieldItem fieldItem = (DSMetaFieldItem) item;
                    int index = metaInfo.getFieldNameIndex(fieldItem.getName());
                    if (-1 != index) {
                        Property property = new Property();
                        property.setName(fieldItem.getName());
                        property.setAlias(metaInfo.getFieldDisplayName(index));
                        property.setSelected(true);
                        property.setDataType(mapFromDataType(metaInfo.getFieldDataType(index)));
                        property.setAppointedDataType(mapFromDataType(metaInfo.getFieldDataType(index)));
                        property.setAssociateName(fieldItem.getName());
                        flexProps.add(property);
                    }
                }
                results.put(subView.getName(), flexProps);
            }
        }
        return results;
    }

    /**
     * Looks up the DataType constant name among DesigningDataType's persisted names; a name that
     * cannot be parsed maps to STRING.
     */
    private DesigningDataType mapFromDataType(DataType dataType) {
        try {
            return DesigningDataType.fromPersistence(dataType.name());
        } catch (ModelParseException e) {
            return DesigningDataType.STRING;
        }
    }

    /**
     * Dates and date-times map to DATETIME, and integers and numbers to NUMBER. Booleans, strings,
     * null and any other type map to STRING.
     */
    private DesigningDataType mapFromQingFieldType(QingFieldType qingFieldType) {
        if (null == qingFieldType) {
            return DesigningDataType.STRING;
        }
        switch (qingFieldType) {
            case DateTime :
            case Date :
                return DesigningDataType.DATETIME;
            case Boolean:
                return DesigningDataType.STRING;
            case Int:
            case Number:
                return DesigningDataType.NUMBER;
            case String:
                return DesigningDataType.STRING;
            default:
                return DesigningDataType.STRING;
        }
    }

}
