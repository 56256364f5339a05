// Stand-in for the host platform's business-metadata data source, saved as XML by its subclass; user SQLs defined on it by entity name.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.data.model.designtime.AbstractSource;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractBizMetaSource extends AbstractSource {

    private String bizMetaType;

    private final Map<String, String> userSqls = new LinkedHashMap<String, String>();

    public String getBizMetaType() {
        return bizMetaType;
    }

    public void setBizMetaType(String bizMetaType) {
        this.bizMetaType = bizMetaType;
    }

    public void addUserSql(String entityName, String sql) {
        userSqls.put(entityName, sql);
    }

    public Map<String, String> getUserSqls() {
        return userSqls;
    }

    protected abstract void detailToXml(IXmlElement node);

    protected abstract void detailFromXml(IXmlElement node) throws ModelParseException;
}
