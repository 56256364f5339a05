// Stand-in for the host platform's data-set filter keeping rows whose field value is one of the selected values (with
// exclude: is none of them).
package com.kingdee.abi.datasource.model.filter;

import com.kingdee.abi.datasource.meta.DSFieldKey;

import java.util.List;
import java.util.Map;

public class UnderDSDiscreteFilter implements IPushdownFilter {

    private final DSFieldKey field;
    private List<String> selected;
    private boolean exclude;

    public UnderDSDiscreteFilter(DSFieldKey field) {
        this.field = field;
    }

    public DSFieldKey getField() {
        return field;
    }

    public List<String> getSelected() {
        return selected;
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    @Override
    public boolean match(Map<String, Object> row) {
        if (selected == null) {
            return true;
        }
        Object value = row.get(field.toFullName());
        return selected.contains(value == null ? null : String.valueOf(value)) != exclude;
    }
}
