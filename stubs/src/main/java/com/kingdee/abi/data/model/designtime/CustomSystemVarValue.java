// Stand-in for the host platform's value of a custom system variable (read from JSON).
package com.kingdee.abi.data.model.designtime;

public class CustomSystemVarValue {

    private String value;

    public String getValue() {
        return value;
    }
}
