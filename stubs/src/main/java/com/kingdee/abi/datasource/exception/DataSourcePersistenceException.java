// Stand-in for the host platform's data source persistence exception.
package com.kingdee.abi.datasource.exception;

public class DataSourcePersistenceException extends AbstractDataSourceException {

    private static final long serialVersionUID = 1L;

    public DataSourcePersistenceException(String message) {
        super(message);
    }
}
