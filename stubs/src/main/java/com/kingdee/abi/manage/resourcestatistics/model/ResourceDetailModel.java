// Stand-in for the host platform's resource statistics row.
package com.kingdee.abi.manage.resourcestatistics.model;

public class ResourceDetailModel {

    private final String fid;

    private final String type;

    public ResourceDetailModel(String fid, String type) {
        this.fid = fid;
        this.type = type;
    }

    public String getFid() {
        return fid;
    }

    public String getType() {
        return type;
    }
}
