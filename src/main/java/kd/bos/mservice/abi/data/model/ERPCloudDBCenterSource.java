/*
 * Describes a database-center data source and saves it as XML. The constructor tags the source
 * with BIZ_META_TYPE. detailToXml writes the app number, route key and owner as attributes plus
 * one child per stored-procedure entity, and detailFromXml reads the same layout back. Both
 * methods must use the same element and attribute names, or saved sources lose their settings on
 * reload.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库中心数据源：应用编码或路由确定业务数据库，ownerId 为数据源所有者；存储过程实体按实体名保存
 */
public class ERPCloudDBCenterSource extends AbstractBizMetaSource {

    public static final String BIZ_META_TYPE = "ERPCloudDBCenter";

    private static final String KEY_APP_NUMBER = "appNumber";
    private static final String KEY_ROUTE_KEY = "routeKey";
    private static final String KEY_OWNER_ID = "ownerId";
    private static final String KEY_STORED_PROCEDURES = "storedProcedures";
    private static final String KEY_STORED_PROCEDURE = "storedProcedure";
    private static final String KEY_ENTITY_NUMBER = "entityNumber";

    private String appNumber;

    /**
     * Has no setter; only detailFromXml sets it.
     */
    private String routeKey;

    private String ownerId;

    /**
     * 实体名 -> 存储过程名
     */
    private Map<String, String> storedProcedures = new LinkedHashMap<String, String>();

    public ERPCloudDBCenterSource() {
        super.setBizMetaType(BIZ_META_TYPE);
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * 实体对应的存储过程名；不是存储过程实体时为 null
     */
    public String getStoredProcedure(String entityNumber) {
        // Also null for an unknown entity or before anything is loaded, because only detailFromXml
        // fills the map.
        return storedProcedures.get(entityNumber);
    }

    @Override
    protected void detailToXml(IXmlElement node) {
        node.setAttribute(KEY_APP_NUMBER, appNumber);
        node.setAttribute(KEY_ROUTE_KEY, routeKey);
        node.setAttribute(KEY_OWNER_ID, ownerId);
        // Each entry becomes a storedProcedure element with the entity name as an attribute and
        // the procedure name as CDATA, in map insertion order.
        IXmlElement proceduresNode = XmlUtil.createNode(KEY_STORED_PROCEDURES);
        for (Map.Entry<String, String> entry : storedProcedures.entrySet()) {
            IXmlElement procedureNode = XmlUtil.createNode(KEY_STORED_PROCEDURE);
            procedureNode.setAttribute(KEY_ENTITY_NUMBER, entry.getKey());
            procedureNode.addCData(entry.getValue());
            proceduresNode.addChild(procedureNode);
        }
        node.addChild(proceduresNode);
    }

    @Override
    protected void detailFromXml(IXmlElement node) {
        appNumber = node.getAttribute(KEY_APP_NUMBER);
        routeKey = node.getAttribute(KEY_ROUTE_KEY);
        ownerId = node.getAttribute(KEY_OWNER_ID);
        // Clearing first stops entries from an earlier load from surviving a reload. If the
        // storedProcedures element is missing, the map stays empty; if an entity name repeats, its
        // last procedure wins.
        storedProcedures.clear();
        IXmlElement proceduresNode = node.getChild(KEY_STORED_PROCEDURES);
        if (proceduresNode != null) {
            for (IXmlElement procedureNode : proceduresNode.getChildren()) {
                storedProcedures.put(procedureNode.getAttribute(KEY_ENTITY_NUMBER), procedureNode.getText());
            }
        }
    }
}
