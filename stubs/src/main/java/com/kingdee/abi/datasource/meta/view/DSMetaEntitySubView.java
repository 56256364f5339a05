// Stand-in for the host platform's entity sub view: a named group of view items.
package com.kingdee.abi.datasource.meta.view;

import java.util.ArrayList;
import java.util.List;

public class DSMetaEntitySubView {

    private final String name;

    private final String alias;

    private final int subViewType;

    private final List<AbstractDSViewItem> viewItems = new ArrayList<AbstractDSViewItem>();

    public DSMetaEntitySubView(String name, String alias, int subViewType) {
        this.name = name;
        this.alias = alias;
        this.subViewType = subViewType;
    }

    public String getName() {
        return name;
    }

    public int getSubViewType() {
        return subViewType;
    }

    public List<AbstractDSViewItem> getViewItems() {
        return viewItems;
    }

    public void addViewItem(AbstractDSViewItem item) {
        viewItems.add(item);
    }
}
