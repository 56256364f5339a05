/*
 * Data source type for business entities; it sets its meta type and writes no XML of its own.
 */
package kd.bos.mservice.abi.data.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

/**
 * 业务实体（单据/表单）数据源；实体的云、应用、单据记录在各实体的关联名中，数据源本身没有额外属性
 */
public class ERPCloudEntitySource extends AbstractBizMetaSource {

    public static final String BIZ_META_TYPE = "ERPCloudEntity";

    public ERPCloudEntitySource() {
        // Tags every instance with BIZ_META_TYPE so it is told apart from other meta sources.
        super.setBizMetaType(BIZ_META_TYPE);
    }

    @Override
    protected void detailToXml(IXmlElement node) {
        // 无额外属性
    }

    @Override
    protected void detailFromXml(IXmlElement node) {
        // 无额外属性
    }
}
