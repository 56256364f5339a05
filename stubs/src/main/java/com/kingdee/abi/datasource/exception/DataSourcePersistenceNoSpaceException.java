// Stand-in for the host platform's exception for a data source with no storage left.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceNoSpaceException extends Exception {
}
