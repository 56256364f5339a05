// Stand-in for the host platform's type of the object that references a database.
package com.kingdee.abi.dbmanage.model;

public enum RefFromType {
    Macro
}
