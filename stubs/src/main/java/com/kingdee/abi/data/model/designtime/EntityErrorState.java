// Stand-in for the host platform's entity error state.
package com.kingdee.abi.data.model.designtime;

public enum EntityErrorState {
    NO_DBCENTER_PERMISSION, DATA_SOURCE_NO_SUPPORT, DATA_CENTER_APP_ERROR, MACRO_NO_FOUND_ENTITY,
    MACRO_VAL_CONN_NO_EXIST, MACRO_VAL_NO_PERMISSION, DB_CENTER_MACRO_UNAVAILABLE
}
