// Stand-in for the host platform's keys of data initializers.
package com.kingdee.abi.common.initialize;

public enum DataInitializeKeyEnum {
    QING_COLLABORATION_INITIALIZER
}
