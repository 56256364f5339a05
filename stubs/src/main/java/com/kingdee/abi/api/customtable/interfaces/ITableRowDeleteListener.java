// Stand-in for the host platform's table row delete listener.
package com.kingdee.abi.api.customtable.interfaces;

public interface ITableRowDeleteListener {

    void onRowDeleted(boolean isDeleted);
}
