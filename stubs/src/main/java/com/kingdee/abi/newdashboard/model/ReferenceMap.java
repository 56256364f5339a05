// Stand-in for the host platform's dashboard reference (decoded from JSON).
package com.kingdee.abi.newdashboard.model;

public class ReferenceMap {

    private String refToId;

    public String getRefToId() {
        return refToId;
    }
}
