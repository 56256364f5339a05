// Stand-in for the host platform's source table extraction schedule execute domain.
package com.kingdee.abi.table.domain;

public class SourceTableScheduleExecuteDomain {
}
