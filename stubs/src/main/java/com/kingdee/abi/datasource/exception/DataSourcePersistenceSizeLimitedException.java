// Stand-in for the host platform's exception for a data source over its size limit.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceSizeLimitedException extends Exception {
}
