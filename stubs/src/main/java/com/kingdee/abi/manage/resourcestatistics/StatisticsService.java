// Stand-in for the host platform's resource statistics request handler.
package com.kingdee.abi.manage.resourcestatistics;

public class StatisticsService {
}
