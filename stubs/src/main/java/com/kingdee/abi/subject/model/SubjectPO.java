// Stand-in for the host platform's subject record.
package com.kingdee.abi.subject.model;

public class SubjectPO {

    private final String id;

    private final String spaceId;

    public SubjectPO(String id, String spaceId) {
        this.id = id;
        this.spaceId = spaceId;
    }

    public String getId() {
        return id;
    }

    public String getSpaceId() {
        return spaceId;
    }
}
