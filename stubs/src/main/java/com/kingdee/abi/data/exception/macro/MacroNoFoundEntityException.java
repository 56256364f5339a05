// Stand-in for the host platform's exception: the entity of a macro was not found.
package com.kingdee.abi.data.exception.macro;

import com.kingdee.abi.data.exception.AbstractMacroException;

public class MacroNoFoundEntityException extends AbstractMacroException {

    private static final long serialVersionUID = 1L;

    public MacroNoFoundEntityException(String message) {
        super(message);
    }
}
