// Stand-in for the host platform's chart content operator.
package com.kingdee.abi.resource.operator;

public class ChartResourceContentOperator {
}
