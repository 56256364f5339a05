// Stand-in for the host platform's unsupported data source exception.
package com.kingdee.abi.data.exception;

public class UnSupportDataSourceException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public UnSupportDataSourceException(String message) {
        super(message);
    }
}
