// Stand-in for the host platform's field meta: the original field behind a row field.
package com.kingdee.abi.api.customtable.model;

public class FieldMeta<T> {

    private final T originalField;

    private final String fieldName;

    public FieldMeta(T originalField, String fieldName) {
        this.originalField = originalField;
        this.fieldName = fieldName;
    }

    /** Null when there is no original field or it is not of that type. */
    public <E> E getOriginalField(Class<E> type) {
        return type.isInstance(originalField) ? type.cast(originalField) : null;
    }
}
