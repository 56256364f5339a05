// Stand-in for the host platform's entity visitor delegate: meta info of the entity's selected properties, each selected
// flex tree property's selected children following as fields and forming a sub view (type 1).
package com.kingdee.abi.data.domain.visitor;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;

import java.util.ArrayList;

public class EntitySingleDataSourceVisitorDelegate extends AbstractSingleDataSourceVisitor {

    private final AbstractSingleDataSourceVisitor dataSourceVisitor;

    private final MetaInfo metaInfo = new MetaInfo();

    public EntitySingleDataSourceVisitorDelegate(Entity entity, DSMetaEntity metaEntity, AbstractSingleDataSourceVisitor dataSourceVisitor) {
        this.dataSourceVisitor = dataSourceVisitor;
        for (Property property : entity.getProperties()) {
            if (property.isSelected()) {
                addField(property);
                TreeProperty treeProperty = entity.getTreeProperty(property.getName());
                if (treeProperty != null && treeProperty.getTreeType() == 0) {
                    DSMetaEntitySubView subView = new DSMetaEntitySubView(property.getName(), property.getAlias(), 1);
                    for (Property child : treeProperty.getChildren()) {
                        if (child.isSelected()) {
                            addField(child);
                            subView.addViewItem(new DSMetaFieldItem(child.getName()));
                        }
                    }
                    if (metaInfo.getSubViews() == null) {
                        metaInfo.setSubViews(new ArrayList<DSMetaEntitySubView>());
                    }
                    metaInfo.getSubViews().add(subView);
                }
            }
        }
    }

    private void addField(Property property) {
        metaInfo.addField(property.getName(), property.getAlias(),
                DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType()), false);
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }
}
