// Stand-in for the host platform's data-source handler of the temp-file heartbeat cleanup.
package com.kingdee.abi.common.heartbeat;

public class DataSourceHandler {
}
