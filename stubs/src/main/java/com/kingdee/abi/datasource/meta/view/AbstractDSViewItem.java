// Stand-in for the host platform's view item.
package com.kingdee.abi.datasource.meta.view;

public abstract class AbstractDSViewItem {
}
