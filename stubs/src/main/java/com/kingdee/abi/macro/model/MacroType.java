// Stand-in for the host platform's macro variable type.
package com.kingdee.abi.macro.model;

public enum MacroType {
    ENTITY, SQL
}
