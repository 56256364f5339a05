// Stand-in for the host platform's cube filter keeping (or, with exclude, dropping) the selected members.
package com.kingdee.abi.data.model.runtime.mdd;

import java.util.List;

public class DiscreteFilter extends AbstractFilter {

    private List<String> selected;
    private boolean exclude;

    public DiscreteFilter(String name) {
        super(name);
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
}
