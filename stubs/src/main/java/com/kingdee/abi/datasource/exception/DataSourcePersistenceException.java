// Stand-in for the host platform's exception for data that cannot be written.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceException extends AbstractDataSourceException {

    public DataSourcePersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
