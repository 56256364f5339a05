// Stand-in for the host platform's resource record.
package com.kingdee.abi.resource.model;

public class ResourcePO {

    private final String id;

    private final String subjectId;

    public ResourcePO(String id, String subjectId) {
        this.id = id;
        this.subjectId = subjectId;
    }

    public String getId() {
        return id;
    }

    public String getSubjectId() {
        return subjectId;
    }
}
