// Stand-in for the host platform's column description of a data set: fields (name, display name, type, hidden, precision) and views.
package com.kingdee.abi.datasource.meta;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;

public class MetaInfo {

    private final List<String> fieldNames = new ArrayList<String>();

    private final List<String> fieldDisplayNames = new ArrayList<String>();

    private final List<DataType> fieldDataTypes = new ArrayList<DataType>();

    private final List<Boolean> fieldIsHides = new ArrayList<Boolean>();

    private final List<Integer> precisions = new ArrayList<Integer>();

    private List<DSMetaEntitySubView> subViews;

    private List<AbstractDSViewItem> viewItems;

    private List<Object> dsParentChildDimensions;

    private List<Object> eliminations;

    public MetaInfo() {
    }

    public MetaInfo(List<String> fields, List<String> displayNames, List<DataType> dataTypes) {
        for (int i = 0; i < fields.size(); i++) {
            addField(fields.get(i), displayNames.get(i), dataTypes.get(i), false);
        }
    }

    public void addField(String name, String displayName, DataType dataType, boolean hide) {
        addField(name, displayName, dataType, hide, null);
    }

    public void addField(String name, String displayName, DataType dataType, boolean hide, Integer precision) {
        fieldNames.add(name);
        fieldDisplayNames.add(displayName);
        fieldDataTypes.add(dataType);
        fieldIsHides.add(hide);
        precisions.add(precision);
    }

    public int getSize() {
        return fieldNames.size();
    }

    public String getFieldName(int index) {
        return fieldNames.get(index);
    }

    public List<String> getFields() {
        return fieldNames;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    /** -1 when absent. */
    public int getFieldNameIndex(String name) {
        return fieldNames.indexOf(name);
    }

    public String getFieldDisplayName(int index) {
        return fieldDisplayNames.get(index);
    }

    public DataType getFieldDataType(int index) {
        return fieldDataTypes.get(index);
    }

    public List<Boolean> getFieldIsHides() {
        return fieldIsHides;
    }

    public void setFieldHide(int index, boolean hide) {
        fieldIsHides.set(index, hide);
    }

    public Integer getPrecision(int index) {
        return precisions.get(index);
    }

    public List<DSMetaEntitySubView> getSubViews() {
        return subViews;
    }

    public void setSubViews(List<DSMetaEntitySubView> subViews) {
        this.subViews = subViews;
    }

    public void setViewItems(List<AbstractDSViewItem> viewItems) {
        this.viewItems = viewItems;
    }

    public List<Object> getDsParentChildDimensions() {
        return dsParentChildDimensions;
    }

    public void setDsParentChildDimensions(List<Object> dsParentChildDimensions) {
        this.dsParentChildDimensions = dsParentChildDimensions;
    }

    public List<Object> getEliminations() {
        return eliminations;
    }

    public void setEliminations(List<Object> eliminations) {
        this.eliminations = eliminations;
    }
}
