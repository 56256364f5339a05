// Stand-in for the host platform's resource type.
package com.kingdee.abi.resource.model;

public enum ResourceType {
    REPORT_DOC, DASHBOARD, CHART, CARD_CTRL
}
