// Stand-in for the host platform's field view item.
package com.kingdee.abi.datasource.meta.view;

public class DSMetaFieldItem extends AbstractDSViewItem {

    private final String name;

    public DSMetaFieldItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
