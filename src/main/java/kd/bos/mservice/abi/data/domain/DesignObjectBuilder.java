/*
 * Converts a QingMeta (entry entities plus columns) into design-time model objects, either a
 * DesigntimeDataObject or a Box. Both public builders run the same ordered pipeline: pure field
 * names, pk field names per entity, Entity objects, parent-to-child relations, properties from
 * columns, then extension providers. Each step reads maps that an earlier step filled in the
 * instance fields, so the order cannot be changed. None of these maps or name counters is cleared
 * between calls, so repeated builds on one instance share their state.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.AbstractSource;
import com.kingdee.abi.data.model.designtime.Box;
import com.kingdee.abi.data.model.designtime.DesigningDataType;
import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.ForeignKey;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.Relation;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.data.model.runtime.IPropertyFilter;
import com.kingdee.abi.data.model.vo.DesigntimeDataObject;
import com.kingdee.abi.util.NameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.ComplexField;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.QingMeta;
import kd.bos.mservice.abi.bill.data.FieldTypeUtil;
import kd.bos.mservice.abi.data.model.ERPCloudEntityAssociateName;
import kd.bos.mservice.abi.data.model.ERPCloudEntitySource;
import kd.bos.mservice.abi.data.model.ErpCloudEntityExtension;
import kd.bos.mservice.abi.data.model.ErpEntityExtensionProvider;

/**
 * Design Object 构造器
 */
public class DesignObjectBuilder {

    /**
     * 重复名字,用来给重复的名字加后缀的
     */
    private Map<String, Map<String, Integer>> repeatedNameIndexs = new HashMap<>(10);

    /**
     * key=实体编号.字段编号,value=处理后纯name
     */
    private Map<String, String> fieldKeyToPureKeyMap = new HashMap<>(10);

    /**
     * key=实体编号,value=实体编号重复次数
     */
    private Map<String, Integer> repeatedEntryEntityNameIndex = new HashMap<>(10);

    /**
     * 临时模型中识别单据模型
     */
    private DesigntimeDataObject designtimeDataObject = new DesigntimeDataObject();

    /**
     * 临时模型中的对象盒子
     */
    private Box box = new Box();

    /**
     * 用来保存 实体实体的主键id
     */
    private Map<String, String> entityPkFieldMap = new HashMap<>(10);
    /**
     * key=实体编号,value=实体
     */
    private Map<String, Entity> entityMap = new HashMap<>(10);
    /**
     * key=entityNumber,维度字段列表
     */
    private Map<String, List<FlexField>> entityFlexFields = new HashMap<>();
    /**
     * key=entityNumber,复合字段列表
     */
    private Map<String, List<ComplexField>> entityComplexFields = new HashMap<>();
    /**
     * key=entityNumber,普通字段列表
     */
    private Map<String, List<Field>> entityFields = new HashMap<>();
    /**
     * 维度字段编号,用字段编号关联维度字段
     */
    private Map<String, Set<String>> entityItemClassFields = new HashMap<>();

    /**
     * 构造Entity
     *
     * @param qingMeta
     * @param source
     * @param nodePath
     * @return
     */
    public DesigntimeDataObject buildDesigntimeDataObject(QingMeta qingMeta, AbstractSource source, String nodePath, String entityNumber) {
        // With no metadata the result holds a single entity whose name, alias, associate name and
        // comment are all entityNumber, with an empty property list; source must still be non-null
        // because its name is read.
        if (qingMeta == null) {
            Entity entity = new Entity();
            entity.setAlias(entityNumber);
            entity.setAssociateName(entityNumber);
            entity.setCommentInfo(entityNumber);
            entity.setName(entityNumber);
            entity.setSource(source.getName());

            List<Property> emptyProperties = new ArrayList<>();
            entity.setProperties(emptyProperties);
            designtimeDataObject.setEntity(entity);
            return designtimeDataObject;
        }
        // step1. 准备字段的纯名称
        prepareFieldPureName(qingMeta.getColumns());

        List<EntryEntity> entryEntities = qingMeta.getEntryEntities();
        // Must run before prepareRelation, which reads entityPkFieldMap to find each parent's key
        // field.
        prepareEntityPkField(entryEntities);

        // step 2. 准备对象，并且建立 实体ID与实体的对应关系
        List<AbstractEntity> entities = prepareEntity(entryEntities, source, nodePath);
        // The cast holds because prepareEntity only creates Entity instances.
        for (AbstractEntity entity : entities) {
            designtimeDataObject.addEntity((Entity) entity);
        }

        // step 3. 准备对象之间的关系
        List<Relation> relations = prepareRelation(entryEntities);
        // Relations are set before properties exist; they hold only pure property names taken from
        // fieldKeyToPureKeyMap, which step 1 has already filled.
        designtimeDataObject.setRelations(relations);

        //设置属性信息
        prepareEntityProperty(qingMeta.getColumns(), new HashMap<>());

        // 准备非属性的信息
        prepareEntityExtension(entryEntities);

        return designtimeDataObject;
    }


    /**
     * 构造对象盒子
     *
     * @param qingMeta
     * @param formId
     * @return
     */
    public Box buildBox(QingMeta qingMeta, String formId) {
        // Unlike buildDesigntimeDataObject, a null QingMeta gives null here rather than an empty
        // placeholder.
        if (qingMeta == null) {
            return null;
        }
        // step0. 生成 ERP云 的格式对象
        List<AbstractSource> sources = new ArrayList<>();
        ERPCloudEntitySource source = new ERPCloudEntitySource();
        // A random UUID gives each Box a distinct source name, which every entity then refers to
        // through setSource.
        source.setName(UUID.randomUUID().toString());
        sources.add(source);
        box.setSources(sources);

        // step1. 准备字段的纯名称
        prepareFieldPureName(qingMeta.getColumns());

        List<EntryEntity> entryEntities = qingMeta.getEntryEntities();
        prepareEntityPkField(entryEntities);

        // step 2. 准备对象，并且建立 实体ID与实体的对应关系
        List<AbstractEntity> entities = prepareEntity(entryEntities, source, null);

        // nodePath is null for boxes, so entity associate names stay as the raw entity keys.
        box.setEntities(entities);

        // step 3. 准备对象之间的关系
        List<Relation> relations = prepareRelation(entryEntities);
        box.setRelations(relations);

        //用于约束数据类型
        Map<String, DesigningDataType> outputDataTypeMap = getOutputDataTypeMap(formId);


        // Unlike buildDesigntimeDataObject, which passes an empty map, this passes the map built
        // from the form's metadata; a property gets an appointed data type only when that map has
        // its entityNumber.fieldNumber key.
        prepareEntityProperty(qingMeta.getColumns(),outputDataTypeMap);

        // 准备非属性的信息
        prepareEntityExtension(entryEntities);

        return box;
    }


    /**
     * 转化字段的纯名称
     *
     * @param fields
     */
    private void prepareFieldPureName(List<Field> fields) {
        // Keeps one counter map per entity and passes it to NameUtil.getPureName, so repeated keys
        // are counted within one entity and never across entities; the result is stored under
        // "entityKey.fieldKey".
        for (Field field : fields) {
            String fieldEntityName = field.getEntity();
            Map<String, Integer> repeatedNameIndex = repeatedNameIndexs.get(fieldEntityName);
            if (repeatedNameIndex == null) {
                repeatedNameIndex = new HashMap<>();
                repeatedNameIndexs.put(fieldEntityName, repeatedNameIndex);
            }
            // Built from the raw key, so e.g. entity "head" and field "amount" give "head.amount",
            // the same key later used in prepareRelation and prepareEntityProperty.
            String fieldName = field.getEntity() + "." + field.getKey();
            String pureKey = NameUtil.getPureName(field.getKey(), repeatedNameIndex);
            fieldKeyToPureKeyMap.put(fieldName, pureKey);

            if (field instanceof ComplexField) {
                ComplexField complexField = (ComplexField) field;
                List<Field> innerFields = complexField.getInnerFields();
                for (Field innerField : innerFields) {
                    // Inner fields are keyed by the complex field's entity and share its counter
                    // map, so their pure names are counted against all other names of that entity.
                    String innerFieldName = complexField.getEntity() + "." + innerField.getKey();
                    String innerPureKey = NameUtil.getPureName(innerField.getKey(), repeatedNameIndex);
                    fieldKeyToPureKeyMap.put(innerFieldName, innerPureKey);
                }
            }
        }
    }

    /**
     * 准备带子实体在pk字段
     */
    private void prepareEntityPkField(List<EntryEntity> entryEntities) {
        // A later entry entity with the same key replaces the earlier pk field name.
        for (EntryEntity entryEntity : entryEntities) {
            String entityKey = entryEntity.getKey();
            String pkFieldName = entryEntity.getPkFieldName();
            entityPkFieldMap.put(entityKey, pkFieldName);
        }
    }

    /**
     * 组装entity
     *
     * @return
     */
    private List<AbstractEntity> prepareEntity(List<EntryEntity> entryEntities, AbstractSource source, String nodePath) {
        // Creates one Entity per entry entity and sets up the per-entity lists that
        // prepareEntityProperty and prepareEntityExtension later fill and read.
        List<AbstractEntity> entities = new ArrayList<>(10);
        for (EntryEntity entryEntity : entryEntities) {
            Entity entity = new Entity();
            entity.setSource(source.getName());
            //设置entityKey
            String entityKey = entryEntity.getKey();
            // With a node path the associate name is the JSON form of ERPCloudEntityAssociateName
            // built from path and key; otherwise it is the plain key.
            if (nodePath != null) {
                ERPCloudEntityAssociateName associateName = new ERPCloudEntityAssociateName(nodePath, entityKey);
                entity.setAssociateName(associateName.encodeToJsonString());
            } else {
                entity.setAssociateName(entityKey);
            }
            //设置实体显示名称
            LocaleString name = entryEntity.getName();
            // getName() must not return null here, or the call on it throws NullPointerException.
            String alias = name.getLocaleValue();
            entity.setAlias(alias);
            entity.setCommentInfo(entityKey);
            // Entity names go through a counter map kept on the instance, so counts carry over
            // into any later build on the same builder.
            entity.setName(NameUtil.getPureName(entityKey, repeatedEntryEntityNameIndex));
            String parentKey = entryEntity.getParentKey();
            // The parent is stored by raw key, not by the possibly suffixed pure name.
            entity.setParentName(parentKey);
            entities.add(entity);
            //放入map
            entityMap.put(entityKey, entity);

            //准备公用对象
            entityFlexFields.put(entityKey, new ArrayList<FlexField>());
            entityComplexFields.put(entityKey, new ArrayList<ComplexField>());
            entityFields.put(entityKey, new ArrayList<Field>());
            entityItemClassFields.put(entityKey, new HashSet<>());
        }
        return entities;
    }

    /**
     * 准备实体之间的关系
     *
     * @param entryEntities
     * @return
     */
    private List<Relation> prepareRelation(List<EntryEntity> entryEntities) {
        // Builds one From1ToN relation per entry entity that has a parent; root entities add none.
        List<Relation> relations = new ArrayList<>(10);
        for (EntryEntity entryEntity : entryEntities) {
            String parentKey = entryEntity.getParentKey();
            // 当前表为root表，没有父表，所以没有关联关系
            if (null == parentKey) {
                continue;
            }
            String entityKey = entryEntity.getKey();
            Relation relation = new Relation();

            // 父表id名称
            String parentPKKey = entityPkFieldMap.get(parentKey);
            String fromProperty = fieldKeyToPureKeyMap.get(parentKey + "." + parentPKKey);
            String toProperty = fieldKeyToPureKeyMap.get(entityKey + "." + parentPKKey);


            //准备relation信息
            relation.setFromEntity(parentKey);
            relation.setFromPointKeepFifthWheel(true);
            relation.setFromProperty(fromProperty);
            relation.setToEntity(entityKey);
            relation.setToProperty(toProperty);
            relation.setToPointKeepFifthWheel(false);
            //父表对子表的关联进行关系设置
            relation.setRelated(Relation.Related.From1ToN);
            relations.add(relation);
        }

        return relations;
    }

    /**
     * 组装实体下的属性
     *
     * @param fields
     */
    private void prepareEntityProperty(List<Field> fields,Map<String, DesigningDataType> outputDataTypeMap) {

        // 用来记录属性别名的重复次数
        Map<String, Integer> aliasRepeatTimeMap = new HashMap<>();
        // Builds one Property per column and files the field into the per-entity lists. A shared
        // alias counter makes display names distinct across all entities of this call.
        for (Field field : fields) {

            String entryEntityName = field.getEntity();
            //准备field
            entityFields.computeIfAbsent(entryEntityName, k -> new ArrayList<>()).add(field);

            //获取正确的Entity
            Entity entity = entityMap.get(entryEntityName);
            // Columns of entities that are not entry entities get no property.
            if (entity == null) {
                //处理子实体没有
                continue;
            }
            List<Property> properties = entity.getProperties();
            if (properties == null) {
                properties = new ArrayList<>();
                entity.setProperties(properties);
            }
            Property property = new Property();
            // Only fields supported by the Qing data model are put in the entity's list; others
            // still get a fully built Property, which is reached only through the field's
            // "qingProperty" info.
            if (field.isSupportQingDataModel()) {
                // A supported field marked MulBaseData is dropped completely and gets no Property
                // at all.
                if(null != field.getCustomInfo("MulBaseData")) {
                    //如果是多选基础资料的关联字段,属于脏数据,不需要添加
                    continue;
                }
                properties.add(property);
            }

            String fieldName = field.getEntity() + "." + field.getKey();//entityNumber.fieldNumber
            //名称使用字段id
            String pureName = fieldKeyToPureKeyMap.get(fieldName);
            property.setName(pureName);
            property.setAssociateName(field.getKey());
            //设置字段名称
            String alias = NameUtil.getPureName(field.getAlias(), aliasRepeatTimeMap);
            property.setAlias(alias);
            property.setCommentInfo(field.getKey());

            // May be overwritten with STRING by setEnumDataIfExist below, so an enum field always
            // ends up typed as STRING.
            property.setDataType(FieldTypeUtil.getDesignDataType(field.getFieldType()));

            if(null != outputDataTypeMap.get(fieldName)){
                property.setAppointedDataType(outputDataTypeMap.get(fieldName));
            }

            // 只有 number 类型，有精度属性，否则为 null
            setPrecision(field, property);

            //枚举
            setEnumDataIfExist(field, property);

            //引用字段信息
            setForeignKey(field, property);
            // 设置原始Field
            property.addExtensionData("metaField", field);
            // Stores the Property back on the field so later readers of the field's custom info
            // can reach it.
            field.addCustomInfo("qingProperty", property);
            property.addExtensionData("isOrmSupported", field.isSupportOrm());//是否支持Orm模型(即是不是数据标准模型)
            property.addExtensionData("isDataModelSupported", field.isSupportQingDataModel());//是否支持卓创数据模型
            // isOrmSupported=false时，表示非orm模型，记录依赖字段的属性名
            if (!field.isSupportOrm()) {
                Field dependencyField = (Field) field.getCustomInfo("dependencyField");
                if (null != dependencyField) {
                    String dependencyPropName = fieldKeyToPureKeyMap.get(dependencyField.getEntity() + "." + dependencyField.getKey());
                    property.addExtensionData("fromOriginPropName", dependencyPropName);
                }
            }
            //维度字段
            if (field instanceof FlexField) {
                property.addExtensionData("isFlexField", Boolean.TRUE);
                entityFlexFields.get(entryEntityName).add((FlexField) field);
                //树节点属性
                List<Property> subRefProps = (List<Property>) field.getCustomInfo("flexRefProps");
                // The sub-properties come from the field's "flexRefProps" custom info and may be
                // null if that entry is missing.
                TreeProperty treeProperty = new TreeProperty(property, subRefProps, 0);
                entity.getTreeNodeProperties().add(treeProperty);
                continue;
            } else if (field instanceof ComplexField) {
                // Inner fields become child Properties of the tree node only; they are not added
                // to the entity's own property list.
                ComplexField complexField = (ComplexField) field;
                entityComplexFields.get(entryEntityName).add(complexField);
                List<Field> innerFields = complexField.getInnerFields();
                //树节点属性
                List<Property> innerProps = new ArrayList<>(10);
                for (Field innerField : innerFields) {
                    Property innerProperty = new Property();
                    String innerFieldName = complexField.getEntity() + "." + innerField.getKey();
                    innerProperty.setName(fieldKeyToPureKeyMap.get(innerFieldName));
                    innerProperty.setAssociateName(innerField.getKey());
                    // An inner property is marked selected only when its field is not hidden.
                    innerProperty.setSelected(!innerField.isHide());
                    innerProperty.setAlias(innerField.getAlias());
                    innerProperty.setDataType(FieldTypeUtil.getDesignDataType(innerField.getFieldType()));
                    innerProps.add(innerProperty);
                }
                TreeProperty treeProperty = new TreeProperty(property, innerProps, 1);
                entity.getTreeNodeProperties().add(treeProperty);
            }

            // An unsupported MulBaseData field reaches here after its Property is built and
            // attached, but gets none of the classification flags below.
            if(null != field.getCustomInfo("MulBaseData")) {
                //如果是多选基础资料的关联字段,属于脏数据,后面有用到,但不需要加到分类
                continue;
            }
            Object isItemClass = field.getCustomInfo("typeAnalyseField");
            if (null != isItemClass) {
                property.addExtensionData("isItemClass", true);
                // Records the raw field key, not the pure name, in the entity's item class set.
                entityItemClassFields.get(entryEntityName).add(field.getKey());
            }

            Object adminDivisionInfo = field.getCustomInfo("admin_division_field");
            if (null != adminDivisionInfo) {
                property.addExtensionData("isAdminDivision", true);
            }

            Object mulComboField = field.getCustomInfo("mul_combo_field");
            if(null != mulComboField){
                property.addExtensionData("isMulCombo", true);
            }

        }


    }

    /**
     * 组装精度
     *
     * @param field
     * @param property
     */
    private void setPrecision(Field field, Property property) {
        // 只有 number 类型，有精度属性，否则为 null
        Object precision = field.getCustomInfo("precision");
        // Any non-Number value, including null, leaves precision unset; a Double 2.0 becomes 2.
        if (precision instanceof Number) {
            property.setPrecision(((Number) precision).intValue());
        }
    }

    /**
     * 处理外键
     *
     * @param field
     * @param property
     */
    private void setForeignKey(Field field, Property property) {
        String refEntity = field.getRefEntity();
        // A null or empty reference entity means the field gets no foreign key.
        if (refEntity == null || refEntity.isEmpty()) {
            return;
        }
        ForeignKey foreignKey = new ForeignKey();
        foreignKey.setEntityAssociateName(refEntity);
        //默认
        foreignKey.setPkPropertyName("id");
        foreignKey.setDisplayPropertyName("name");
        property.setForeignKey(foreignKey);
    }

    /**
     * 组装枚举数据
     *
     * @param field
     * @param property
     */
    private void setEnumDataIfExist(Field field, Property property) {
        Map<String, LocaleString> enumItems = field.getEnumItems();
        // With no enum items the data type from FieldTypeUtil is kept.
        if (enumItems != null) {
            Map<String, String> enumValue = new HashMap<>();
            for (Map.Entry<String, LocaleString> entry : enumItems.entrySet()) {
                LocaleString value = enumItems.get(entry.getKey());
                // Items whose label is null are left out of the value map.
                if (value != null) {
                    String name = value.getLocaleValue();
                    enumValue.put(entry.getKey(), name);
                }
            }
            property.setEnumValue(enumValue);
            // Set even when the item map is empty, so any non-null enum map forces STRING.
            property.setDataType(DesigningDataType.STRING);
        }
    }

    /**
     * Attaches an extension provider to each entity, holding that entity's flex, complex, item
     * class and full column lists. It also marks the pk and parent pk properties. Must run after
     * prepareEntityProperty, which fills those lists and properties.
     */
    private void prepareEntityExtension(List<EntryEntity> entryEntities) {
        for (EntryEntity entryEntity : entryEntities) {
            //定义扩展信息对象
            ErpCloudEntityExtension extention = new ErpCloudEntityExtension();
            String entryKey = entryEntity.getKey();
            //本实体
            Entity entity = entityMap.get(entryKey);
            //父实体
            Entity parentEntity = null;
            //无父实体处理
            if (entryEntity.getParentKey() != null) {
                // Root entities keep a null parent, so only the local pk is marked.
                parentEntity = entityMap.get(entryEntity.getParentKey());
            }
            initPkPropAndFkProp(entity,parentEntity);

            extention.setFlexFieldList(entityFlexFields.get(entryKey));
            extention.setTotalEntityColumns(entityFields.get(entryKey));
            extention.setItemClassFieldNames(entityItemClassFields.get(entryKey));
            extention.setComplexFields(entityComplexFields.get(entryKey));
            // Every provider receives the same map instance, covering all entities.
            extention.setEntityPkFieldMap(entityPkFieldMap);
            //提供者
            ErpEntityExtensionProvider provider = new ErpEntityExtensionProvider(extention);
            //设置实体
            entity.setExtensionProvider(provider);
        }
    }


    /**
     * Treats the first property of each entity as its primary key. So every entity must have at
     * least one property, or getProperties() is null or get(0) fails.
     */
    private void initPkPropAndFkProp(Entity entity,Entity parentEntity) {

        //设置主键id
        Property localPk = entity.getProperties().get(0);
        localPk.addExtensionData("isPkProperty", true);
        Property parentPk = null == parentEntity ? null : parentEntity.getProperties().get(0);
        if(null != parentPk){
            // Finds the child property whose associate name equals the parent pk's raw field key,
            // i.e. the child's copy of the parent key, and marks it.
            Property parentPkProperty = entity.getProperties(new IPropertyFilter(){
                @Override
                public boolean doFilter(Property property) {
                    return property.getAssociateName().equals(parentPk.getAssociateName());
                }
            });
            if(null != parentPkProperty){
                parentPkProperty.addExtensionData("isParentPkProperty", true);
            }
        }
    }


    /**
     * 获取字段的输出数据类型
     */
    private Map<String, DesigningDataType> getOutputDataTypeMap(String formId){

        // Loads the form's entity type by formId and reads its analysis fields from it.
        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
        List<AnalysisField> analysisFields = EntityTypeUtil.getInstance().getAnalysisField(dataEntityType);

        Map<String, DesigningDataType> fieldOutputDataTypeMap = new HashMap<>(10);

        for(int i=0;i<analysisFields.size();i++){
            AnalysisField analysisField = analysisFields.get(i);

            IDataEntityProperty fieldProp;
            //基础资料
            if (null != analysisField.getRefEntityId()) {
                fieldProp = analysisField.getSrcFieldProp();
            } else {
                fieldProp = analysisField.getFieldProp();
            }

            // Fields whose handle says Qing analysis is not supported are skipped.
            if (fieldProp instanceof IFieldHandle && !((IFieldHandle) fieldProp).isSupportQingAnalysis()) {
                continue;
            }
        }

        return fieldOutputDataTypeMap;
    }


}
