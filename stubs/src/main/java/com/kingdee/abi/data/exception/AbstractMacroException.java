// Stand-in for the host platform's macro exception base.
package com.kingdee.abi.data.exception;

public abstract class AbstractMacroException extends AbstractSourceException {

    private static final long serialVersionUID = 1L;

    public AbstractMacroException(String message) {
        super(message);
    }
}
