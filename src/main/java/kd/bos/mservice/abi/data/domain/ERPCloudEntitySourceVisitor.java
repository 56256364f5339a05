/*
 * Wraps a single data-source visitor for an entity. Once the parent constructor has run, it adds
 * flexible-field properties from the source metadata to the entity's metadata.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.domain.visitor.DSModelBuilder;
import com.kingdee.abi.data.domain.visitor.EntitySingleDataSourceVisitorDelegate;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.datasource.meta.DSMetaEntity;
import com.kingdee.abi.datasource.meta.DSMetaProperty;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.spec.AbstractSingleDataSourceVisitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ERPCloudEntitySourceVisitor extends EntitySingleDataSourceVisitorDelegate {

    public ERPCloudEntitySourceVisitor(Entity entity, DSMetaEntity metaEntity, AbstractSingleDataSourceVisitor dataSourceVisitor) {
        super(entity, metaEntity, dataSourceVisitor);

        // This runs after super, so getMetaInfo is available, and the metaEntity argument is
        // changed in place.
        fixedMetaEntity(this.getMetaInfo(), metaEntity);
    }

    /**
     * 将弹性域字段中实体尚未包含的属性补充到实体的元数据结构中
     * @param metaInfo 源数据结构元数据
     * @param entity 目标实体
     */
    public static void fixedMetaEntity(MetaInfo metaInfo, DSMetaEntity entity) {

        List<DSMetaProperty> dsMetaProperties = entity.getProperties();

        // Indexes the existing properties by name. If two share a name, the later one wins in the
        // map only.
        Map<String, DSMetaProperty> allPropertyMap = new HashMap<>(dsMetaProperties.size());

        for(DSMetaProperty dsMetaProperty: dsMetaProperties) {
            allPropertyMap.put(dsMetaProperty.getName(), dsMetaProperty);
        }

        FlexFieldDomain flexFieldDomain = new FlexFieldDomain();

        Map<String, List<Property>> flexFieldProps = flexFieldDomain.selectFlexFieldInfo(metaInfo);

        for(Map.Entry<String, List<Property>> propEntrys: flexFieldProps.entrySet()) {
            List<Property> props = propEntrys.getValue();
            for(Property property: props) {
                // A property is added only if no existing or already-added property has that name.
                // A name shared by two flex-field groups is therefore added once, from the first
                // group iterated.
                if (!allPropertyMap.containsKey(property.getName())) {
                    DSMetaProperty dsMetaProperty = DSModelBuilder.createProperty(property);
                    dsMetaProperties.add(dsMetaProperty);
                    allPropertyMap.put(dsMetaProperty.getName(), dsMetaProperty);
                }
            }
        }
    }
}
