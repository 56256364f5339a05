// Stand-in for the host platform's dashboard content operator.
package com.kingdee.abi.resource.operator;

public class DashboardResourceContentOperator {
}
