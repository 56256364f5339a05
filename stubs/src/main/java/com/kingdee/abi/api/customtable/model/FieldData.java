// Stand-in for the host platform's field data of a table row: raw value read from the source and the current (changed) value.
package com.kingdee.abi.api.customtable.model;

import java.util.ArrayList;
import java.util.List;

public class FieldData {

    private final String rawFieldName;

    private final String qingFieldName;

    private final List<String> otherFieldNames = new ArrayList<String>();

    private Object rawValue;

    private Object data;

    private boolean notOrmField;

    private FieldMeta<?> fieldMeta;

    public FieldData(String rawFieldName, String qingFieldName, Object rawValue) {
        this.rawFieldName = rawFieldName;
        this.qingFieldName = qingFieldName;
        this.rawValue = rawValue;
        this.data = rawValue;
    }

    public String getRawFieldName() {
        return rawFieldName;
    }

    public String getQingFieldName() {
        return qingFieldName;
    }

    public void addOtherFieldNameForSameRawName(String fieldName) {
        otherFieldNames.add(fieldName);
    }

    public Object getRawValue() {
        return rawValue;
    }

    /** The raw value becomes the current value too. */
    public void bindRawValue(Object value) {
        this.rawValue = value;
        this.data = value;
    }

    public Object getData() {
        return data;
    }

    public void changeData(Object data) {
        this.data = data;
    }

    public void clearCurrent() {
        this.rawValue = null;
        this.data = null;
    }

    public boolean isNotOrmField() {
        return notOrmField;
    }

    public void setNotOrmField(boolean notOrmField) {
        this.notOrmField = notOrmField;
    }

    @SuppressWarnings("unchecked")
    public <T> FieldMeta<T> getFieldMeta() {
        return (FieldMeta<T>) fieldMeta;
    }

    public void setFieldMeta(FieldMeta<?> fieldMeta) {
        this.fieldMeta = fieldMeta;
    }
}
