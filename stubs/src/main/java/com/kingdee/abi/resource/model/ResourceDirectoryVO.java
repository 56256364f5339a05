// Stand-in for the host platform's resource directory record.
package com.kingdee.abi.resource.model;

public class ResourceDirectoryVO {

    private final String id;

    private final String subjectId;

    public ResourceDirectoryVO(String id, String subjectId) {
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
