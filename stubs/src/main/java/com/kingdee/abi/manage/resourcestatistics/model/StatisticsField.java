// Stand-in for the host platform's resource statistics columns.
package com.kingdee.abi.manage.resourcestatistics.model;

public enum StatisticsField {
    FCREATETIME
}
