// Stand-in for the host platform's runtime comparison of one field with a value.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.util.JsonUtil;

import java.util.LinkedHashSet;
import java.util.List;

public class CompareFilter implements IRuntimeFilter {

    protected String _associateName;
    private RuntimeEntity runtimeEntity;
    private RuntimeProperty runtimeProperty;
    private String fieldName;
    private FilterItem.CompareOp compareOp;
    private Object runtimeComparedValue;
    private boolean calculational;
    private boolean compareWithRawType;

    /**
     * Set up by the runtime entity from a filter item on one of its properties: IN / NOT_IN compare with the set of
     * values of the JSON array, NULL / NOT_NULL with null, the others with the value itself.
     */
    void bind(RuntimeEntity runtimeEntity, RuntimeProperty runtimeProperty, FilterItem item) {
        this.runtimeEntity = runtimeEntity;
        this.runtimeProperty = runtimeProperty;
        this.fieldName = runtimeProperty.getName();
        this._associateName = runtimeProperty.getAssociateName();
        this.compareOp = item.getCompareOp();
        this.compareWithRawType = true;
        switch (compareOp) {
            case IN:
            case NOT_IN:
                this.runtimeComparedValue = new LinkedHashSet<Object>(JsonUtil.decodeFromString(item.getValue(), List.class));
                break;
            case NULL:
            case NOT_NULL:
                this.runtimeComparedValue = null;
                break;
            default:
                this.runtimeComparedValue = item.getValue();
        }
    }

    public RuntimeEntity getRuntimeEntity() {
        return runtimeEntity;
    }

    public RuntimeProperty getRuntimeProperty() {
        return runtimeProperty;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FilterItem.CompareOp getCompareOp() {
        return compareOp;
    }

    public Object getRuntimeComparedValue() {
        return runtimeComparedValue;
    }

    public boolean isCalculationalFilter() {
        return calculational;
    }

    public boolean isCompareWithRawType() {
        return compareWithRawType;
    }

    @Override
    public boolean isUnPushdownableFilter() {
        return calculational || !compareWithRawType;
    }
}
