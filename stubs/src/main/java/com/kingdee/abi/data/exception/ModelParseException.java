// Stand-in for the host platform's model parse exception.
package com.kingdee.abi.data.exception;

public class ModelParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModelParseException(String message) {
        super(message);
    }
}
