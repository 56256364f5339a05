// Stand-in for the host platform's menu access decider for classes.
package com.kingdee.abi.common.permission;

public class MenuAccessClassDecider {
}
