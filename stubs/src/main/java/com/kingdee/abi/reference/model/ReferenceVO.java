// Stand-in for the host platform's reference record.
package com.kingdee.abi.reference.model;

public class ReferenceVO {

    private final String refToId;

    public ReferenceVO(String refToId) {
        this.refToId = refToId;
    }

    public String getRefToId() {
        return refToId;
    }
}
