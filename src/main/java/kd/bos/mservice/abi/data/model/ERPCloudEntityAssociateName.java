/*
 * Holds a bill node path of the form cloud/app/bill plus an entity key, converts itself to and
 * from JSON through JsonUtil, and reads the cloud, app and bill number back out of the path by
 * position.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.util.JsonUtil;

/**
 * 业务实体的关联名：节点路径（云/应用/单据）加实体（单据或分录）标识，以JSON保存在实体的associateName中
 */
public class ERPCloudEntityAssociateName {

    private static final String PATH_SEPARATOR = "/";

    private String nodePath;

    private String entityKey;

    public ERPCloudEntityAssociateName(String nodePath, String entityKey) {
        this.nodePath = nodePath;
        this.entityKey = entityKey;
    }

    public String encodeToJsonString() {
        return JsonUtil.encodeToString(this);
    }

    public static ERPCloudEntityAssociateName decodeFormJson(String json) {
        return JsonUtil.decodeFromString(json, ERPCloudEntityAssociateName.class);
    }

    public String getCloudId() {
        return pathPart(0);
    }

    public String getAppId() {
        return pathPart(1);
    }

    public String getEntityNumber() {
        return pathPart(2);
    }

    public String getEntryEntityName() {
        return entityKey;
    }

    /**
     * 单据的路径（云/应用/单据），同一单据的各实体相同
     */
    public String getEntityPath() {
        return nodePath;
    }

    /**
     * Splits on "/" and picks one segment: "c1/a1/bill" gives c1, a1 and bill for indexes 0 to 2,
     * "c1/a1" gives null for index 2, and a null path gives null for every index.
     */
    private String pathPart(int index) {
        String[] parts = nodePath == null ? new String[0] : nodePath.split(PATH_SEPARATOR);
        return index < parts.length ? parts[index] : null;
    }
}
