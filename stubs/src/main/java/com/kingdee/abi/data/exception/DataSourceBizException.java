// Stand-in for the host platform's exception for a business error reported by a data source.
package com.kingdee.abi.data.exception;

public class DataSourceBizException extends AbstractSourceException {

    public DataSourceBizException(String message, Throwable cause) {
        super(message, cause, 0);
    }
}
