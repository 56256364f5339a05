// Stand-in for the host platform's a resource resolved to the space it belongs to (or found missing).
package com.kingdee.abi.collaboration.access;

public class SpaceResourceEntry {

    private final String spaceId;
    private final SpaceResourceEnum resourceType;
    private final String resourceId;
    private final boolean exist;

    private SpaceResourceEntry(String spaceId, SpaceResourceEnum resourceType, String resourceId, boolean exist) {
        this.spaceId = spaceId;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.exist = exist;
    }

    public static SpaceResourceEntry exist(String spaceId, SpaceResourceEnum resourceType, String resourceId) {
        return new SpaceResourceEntry(spaceId, resourceType, resourceId, true);
    }

    public static SpaceResourceEntry notExist(SpaceResourceEnum resourceType, String resourceId) {
        return new SpaceResourceEntry(null, resourceType, resourceId, false);
    }

    public String getSpaceId() {
        return spaceId;
    }

    public boolean isExist() {
        return exist;
    }
}
