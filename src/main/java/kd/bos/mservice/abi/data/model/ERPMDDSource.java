/*
 * Describes a business-metadata source of type ERPCloudMDD that names an application, a database
 * and a cube by id, number and name, and holds a fixed default member for some dimensions.
 * detailToXml writes the nine identifiers as attributes of the given node. It also adds one child
 * element that holds one JSON-encoded FilterItem per dimension. detailFromXml reads the same
 * layout back into the fields and refills the member map, and accepts the older attribute names
 * systemId and systemNumber. The transient tag goes into neither direction. Both capability checks
 * report false.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.data.model.designtime.FilterItem;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;
import com.kingdee.abi.util.JsonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ERPMDDSource extends AbstractBizMetaSource {

    public static final String BIZ_META_TYPE = "ERPCloudMDD";
    private static final char SPLIT_CHAR = 1;

    private static final String KEY_CLOUD_ID = "cloudId";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_NUMBER = "appNumber";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_DATABASE_ID = "databaseId";
    private static final String KEY_DATABASE_NUMBER = "databaseNumber";
    private static final String KEY_DATABASE_NAME = "databaseName";
    private static final String KEY_CUBE_ID = "cubeId";
    private static final String KEY_CUBE_NUMBER = "cubeNumber";
    private static final String KEY_CUBE_NAME = "cubeName";
    private static final String KEY_FIXED_DIMENSION_MEMBER_MAP = "fixedDimensionMemberMap";


    /**
     * 实例本次接口调用的唯一标识tag
     */
    private transient String tag;
    /**
     * 应用id
     */
    private String appId;
    /**
     * 应用编码
     */
    private String appNumber;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 帐套id
     */
    private String databaseId;
    /**
     * 帐套编码
     */
    private String databaseNumber;
    /**
     * 账套名称
     */
    private String databaseName;
    /**
     * 立方体id
     */
    private String cubeId;
    /**
     * 立方体编号
     */
    private String cubeNumber;
    /**
     * 立方体名称
     */
    private String cubeName;

    /**固定的维度字段默认成员**/
    private Map<String, FilterItem> fixedDimensionMemberMap = new HashMap<String, FilterItem>();

    /**
     * Fixes the metadata type at construction, so every instance, including one about to be filled
     * by detailFromXml, reports ERPCloudMDD.
     */
    public ERPMDDSource() {
        super.setBizMetaType(BIZ_META_TYPE);
    }

    /**
     * 获取本次接口调用的唯一标识tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * 实例本次接口调用的唯一标识tag
     */
    public void setTag(final String tag) {
        this.tag = tag;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }

    public String getDatabaseNumber() {
        return databaseNumber;
    }

    public void setDatabaseNumber(String databaseNumber) {
        this.databaseNumber = databaseNumber;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCubeId() {
        return cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    public String getCubeNumber() {
        return cubeNumber;
    }

    public void setCubeNumber(String cubeNumber) {
        this.cubeNumber = cubeNumber;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public Map<String, FilterItem> getFixedDimensionMemberMap() {
        // Returns the live map rather than a copy, so entries a caller adds here are written by
        // the next detailToXml.
        return fixedDimensionMemberMap;
    }

    public void setFixedDimensionMemberMap(Map<String, FilterItem> fixedDimensionMemberMap) {
        // The map passed in is kept by reference, and detailFromXml later clears and refills that
        // same object; a null map makes both XML methods throw when they iterate or clear it.
        this.fixedDimensionMemberMap = fixedDimensionMemberMap;
    }

    @Override
    protected void detailToXml(IXmlElement node) {
        // Attribute keys are shared with detailFromXml, so renaming one key breaks reading of XML
        // written with the other name.
        node.setAttribute(KEY_APP_ID, appId);
        node.setAttribute(KEY_APP_NUMBER, appNumber);
        node.setAttribute(KEY_APP_NAME, appName);
        node.setAttribute(KEY_DATABASE_ID, databaseId);
        node.setAttribute(KEY_DATABASE_NUMBER, databaseNumber);
        node.setAttribute(KEY_DATABASE_NAME, databaseName);
        node.setAttribute(KEY_CUBE_ID, cubeId);
        node.setAttribute(KEY_CUBE_NUMBER, cubeNumber);
        node.setAttribute(KEY_CUBE_NAME, cubeName);
        XmlUtil.createNode("fixedDimensionMemberMap");
        IXmlElement fixedDimensionMemberNode = XmlUtil.createNode(KEY_FIXED_DIMENSION_MEMBER_MAP);

        // Each dimension id becomes the element name of its child node, so ids have to be usable
        // as XML element names; the FilterItem travels as JSON in CDATA so its structure needs no
        // XML mapping of its own.
        for (Map.Entry<String, FilterItem> entry : fixedDimensionMemberMap.entrySet()) {
            String dimensionId = entry.getKey();
            FilterItem filterItem = entry.getValue();
            IXmlElement memberNode = XmlUtil.createNode(dimensionId);
            memberNode.addCData(JsonUtil.encodeToString(filterItem));
            fixedDimensionMemberNode.addChild(memberNode);
        }
        node.addChild(fixedDimensionMemberNode);

    }

    @Override
    protected void detailFromXml(IXmlElement node) throws ModelParseException {
        appId = node.getAttribute(KEY_APP_ID);
        appNumber = node.getAttribute(KEY_APP_NUMBER);
        appName = node.getAttribute(KEY_APP_NAME);
        databaseId = node.getAttribute(KEY_DATABASE_ID);
        databaseNumber = node.getAttribute(KEY_DATABASE_NUMBER);
        databaseName = node.getAttribute(KEY_DATABASE_NAME);
        cubeId = node.getAttribute(KEY_CUBE_ID);
        cubeNumber = node.getAttribute(KEY_CUBE_NUMBER);
        cubeName = node.getAttribute(KEY_CUBE_NAME);
        // detailToXml always writes this child; XML saved before it existed has none.
        IXmlElement fixedDimensionMemberNode = node.getChild(KEY_FIXED_DIMENSION_MEMBER_MAP);
        // Clearing first means a second parse into the same instance keeps no entries from the
        // first one.
        fixedDimensionMemberMap.clear();
        // A missing child is treated as an empty list, so the map simply stays empty instead of
        // failing on null.
        List<IXmlElement> dimensionMemberNodes = fixedDimensionMemberNode == null ? Collections.<IXmlElement>emptyList() : fixedDimensionMemberNode.getChildren();
        for (IXmlElement dimensionMemberNode : dimensionMemberNodes) {
            String dimensionId = dimensionMemberNode.getName();
            FilterItem item = JsonUtil.decodeFromString(dimensionMemberNode.getText(), FilterItem.class );
            // If two children carry the same dimension name, the later one overwrites the earlier
            // in the map.
            fixedDimensionMemberMap.put(dimensionId, item);
        }

        // 兼容旧属性名的数据
        if (databaseId == null && node.getAttribute("systemId") != null) {
            // Runs only when the current attribute is absent; for example a node with systemId="A"
            // and no databaseId yields databaseId "A", while a node with both keeps databaseId.
            databaseId = node.getAttribute("systemId");
        }
        if (databaseNumber == null && node.getAttribute("systemNumber") != null) {
            databaseNumber = node.getAttribute("systemNumber");
        }
    }

    @Override
    public boolean checkUserRelated() {
        // Constant answer: this source is never reported as depending on the current user.
        return false;
    }

    @Override
    public boolean isSupportAIAnalysis() {
        return false;
    }
}
