// Stand-in for the host platform's business-metadata data source, saved as XML by its subclass.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.exception.ModelParseException;
import com.kingdee.abi.data.model.designtime.AbstractSource;

public abstract class AbstractBizMetaSource extends AbstractSource {

    private String bizMetaType;

    public String getBizMetaType() {
        return bizMetaType;
    }

    public void setBizMetaType(String bizMetaType) {
        this.bizMetaType = bizMetaType;
    }

    protected abstract void detailToXml(IXmlElement node);

    protected abstract void detailFromXml(IXmlElement node) throws ModelParseException;
}
