// Stand-in for the host platform's legacy field data: raw name, Qing name, raw value and current value.
package com.kingdee.bos.qing.api.customtable.model;

public class FieldData {

    private final String rawFieldName;

    private final String qingFieldName;

    private final Object rawValue;

    private final Object data;

    public FieldData(String rawFieldName, String qingFieldName, Object rawValue, Object data) {
        this.rawFieldName = rawFieldName;
        this.qingFieldName = qingFieldName;
        this.rawValue = rawValue;
        this.data = data;
    }

    public String getRawFieldName() {
        return rawFieldName;
    }

    public String getQingFieldName() {
        return qingFieldName;
    }

    public Object getRawValue() {
        return rawValue;
    }

    public Object getData() {
        return data;
    }
}
