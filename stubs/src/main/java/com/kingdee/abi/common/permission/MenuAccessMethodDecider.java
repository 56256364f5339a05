// Stand-in for the host platform's menu access decider for methods.
package com.kingdee.abi.common.permission;

public class MenuAccessMethodDecider {
}
