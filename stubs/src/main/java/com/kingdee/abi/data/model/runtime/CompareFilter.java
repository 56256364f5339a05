// Stand-in for the host platform's runtime comparison of one field with a value.
package com.kingdee.abi.data.model.runtime;

import com.kingdee.abi.data.model.designtime.FilterItem;

public class CompareFilter implements IRuntimeFilter {

    protected String _associateName;
    private RuntimeEntity runtimeEntity;
    private RuntimeProperty runtimeProperty;
    private String fieldName;
    private FilterItem.CompareOp compareOp;
    private Object runtimeComparedValue;
    private boolean calculational;
    private boolean compareWithRawType;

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
