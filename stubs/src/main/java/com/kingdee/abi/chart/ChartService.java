// Stand-in for the host platform's chart request handler.
package com.kingdee.abi.chart;

public class ChartService {
}
