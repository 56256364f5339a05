// Stand-in for the host platform's resource kinds in the statistics.
package com.kingdee.abi.manage.resourcestatistics.model;

public enum ResourceColumnEnum {
    dsb,
    subject,
    pushConfig
}
