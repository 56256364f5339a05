/*
 * Holds the field metadata built for one ERP cloud entity: flex fields, complex fields, the full
 * column list, item-class field names and a map of entity primary-key fields.
 * setTotalEntityColumns also indexes each column by key into an internal map, which getField
 * reads, so lookups work only after that setter has run. makeCopy builds a new instance whose
 * collections are the same objects as the source's, not copies. Only the key index is rebuilt in
 * the copy, because makeCopy passes the column list through setTotalEntityColumns.
 */
package kd.bos.mservice.abi.data.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;

public class ErpCloudEntityExtension {

    /**
     * 弹性域字段
     */
    private List<FlexField> flexFieldList = new ArrayList<FlexField>();

    /**
     * 复杂属性字段
     */
    private List<ComplexField> complexFields = new ArrayList<ComplexField>();
    /**
     * 实体所有属性字段
     */
    private List<Field> totalEntityColumns = new ArrayList<Field>();

    private Set<String> itemClassFieldNames = new HashSet<String>();
    /**
     * Filled only by setTotalEntityColumns and never cleared, so keys from an earlier column list
     * stay reachable through getField after a later call; a repeated key keeps the last Field
     * seen.
     */
    private Map<String, Field> fieldMap = new HashMap<String, Field>();

    private Map<String, String> entityPkFieldMap = new HashMap<String, String>();

    public List<FlexField> getFlexFieldList() {
        return flexFieldList;
    }

    public void setFlexFieldList(List<FlexField> flexFieldList) {
        this.flexFieldList = flexFieldList;
    }

    public List<Field> getTotalEntityColumns() {
        // The view blocks edits through this getter, but the list object given to the setter can
        // still change and the view will show it.
        return Collections.unmodifiableList(totalEntityColumns);
    }

    public void setTotalEntityColumns(List<Field> totalEntityColumns) {
        this.totalEntityColumns = totalEntityColumns;
        // A null list throws here; an empty list leaves the index unchanged.
        for (Field field : totalEntityColumns) {
            fieldMap.put(field.getKey(), field);
        }
    }

    public Field getField(String fieldName) {
        return fieldMap.get(fieldName);
    }

    public List<ComplexField> getComplexFields() {
        return complexFields;
    }

    public void setComplexFields(List<ComplexField> complexFields) {
        this.complexFields = complexFields;
    }

    /**
     * Shallow copy: flex, complex, item-class and pk collections are shared, so adding to one
     * instance's list through its getter also changes the copy.
     */
    public ErpCloudEntityExtension makeCopy() {
        ErpCloudEntityExtension extension = new ErpCloudEntityExtension();
        extension.setFlexFieldList(flexFieldList);
        extension.setComplexFields(complexFields);
        extension.setTotalEntityColumns(totalEntityColumns);
        extension.setItemClassFieldNames(itemClassFieldNames);
        extension.setEntityPkFieldMap(entityPkFieldMap);
        return extension;
    }

    public Set<String> getItemClassFieldNames() {
        return itemClassFieldNames;
    }

    public void setItemClassFieldNames(Set<String> itemClassFieldNames) {
        this.itemClassFieldNames = itemClassFieldNames;
    }

    public Map<String, String> getEntityPkFieldMap() {
        return entityPkFieldMap;
    }

    public void setEntityPkFieldMap(Map<String, String> entityPkFieldMap) {
        this.entityPkFieldMap = entityPkFieldMap;
    }
}
