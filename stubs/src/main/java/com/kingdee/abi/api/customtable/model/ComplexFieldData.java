// Stand-in for the host platform's complex field data: a field with inner (child) field data.
package com.kingdee.abi.api.customtable.model;

import java.util.List;

public class ComplexFieldData extends FieldData {

    private final FieldType fieldType;

    private final List<FieldData> children;

    public ComplexFieldData(FieldType fieldType, String rawFieldName, String qingFieldName, Object rawValue, List<FieldData> children) {
        super(rawFieldName, qingFieldName, rawValue);
        this.fieldType = fieldType;
        this.children = children;
    }

    /** The raw value as text (null stays null). */
    @Override
    public String getRawValue() {
        Object value = super.getRawValue();
        return value == null ? null : String.valueOf(value);
    }

    /** Clears the inner fields too. */
    @Override
    public void clearCurrent() {
        super.clearCurrent();
        for (FieldData child : children) {
            child.clearCurrent();
        }
    }

    public List<FieldData> getChildren() {
        return children;
    }

    /** Throws when no inner field has that raw name. */
    public void setInnerFieldData(String rawFieldName, Object value) {
        FieldData inner = findInner(rawFieldName);
        if (inner == null) {
            throw new IllegalArgumentException("no inner field " + rawFieldName + " in " + getRawFieldName());
        }
        inner.changeData(value);
    }

    public void setInnerFieldDataIgnoreUnExist(String rawFieldName, Object value) {
        FieldData inner = findInner(rawFieldName);
        if (inner != null) {
            inner.changeData(value);
        }
    }

    private FieldData findInner(String rawFieldName) {
        for (FieldData child : children) {
            if (child.getRawFieldName().equals(rawFieldName)) {
                return child;
            }
        }
        return null;
    }
}
