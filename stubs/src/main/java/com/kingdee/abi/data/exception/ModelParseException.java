// Stand-in for the host platform's exception for a model that cannot be read.
package com.kingdee.abi.data.exception;

public class ModelParseException extends AbstractSourceException {

    public ModelParseException(String message) {
        super(message, null, 0);
    }
}
