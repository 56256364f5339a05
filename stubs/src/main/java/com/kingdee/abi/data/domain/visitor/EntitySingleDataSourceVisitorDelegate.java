// Stand-in for the host platform's entity visitor delegate: meta info of the entity's selected properties.
package com.kingdee.abi.data.domain.visitor;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;

public class EntitySingleDataSourceVisitorDelegate extends AbstractSingleDataSourceVisitor {

    private final AbstractSingleDataSourceVisitor dataSourceVisitor;

    private final MetaInfo metaInfo = new MetaInfo();

    public EntitySingleDataSourceVisitorDelegate(Entity entity, DSMetaEntity metaEntity, AbstractSingleDataSourceVisitor dataSourceVisitor) {
        this.dataSourceVisitor = dataSourceVisitor;
        for (Property property : entity.getProperties()) {
            if (property.isSelected()) {
                metaInfo.addField(property.getName(), property.getAlias(),
                        DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType()), false);
            }
        }
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }
}
