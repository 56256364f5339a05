/*
 * Rebuilds the runtime entity's metadata just before the data source closes and writes it as extra
 * data under ".metadata.", replacing what the import wrote. doCloseBefore first registers one
 * tree-property handler per tree type. It then runs two passes over a fresh MetaInfo. The first
 * copies top-level fields and expands tree properties into child fields. The second lets handlers
 * build subviews and record the children they consume, then orders the remaining properties as
 * view items. Parent-child dimensions and eliminations are copied across unchanged.
 */
package kd.bos.mservice.abi.data.domain;

import com.kingdee.abi.data.domain.source.db.DataTypeToDesigningDataType;
import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.data.model.runtime.RuntimeEntity;
import com.kingdee.abi.data.model.runtime.RuntimeProperty;
import com.kingdee.abi.data.model.runtime.flexfield.IRuntimeFlexField;
import com.kingdee.abi.datasource.meta.MetaInfo;
import com.kingdee.abi.datasource.meta.MetaInfoDecodeUtil;
import com.kingdee.abi.datasource.meta.view.AbstractDSViewItem;
import com.kingdee.abi.datasource.meta.view.DSMetaEntitySubView;
import com.kingdee.abi.datasource.meta.view.DSMetaFieldItem;
import com.kingdee.abi.datasource.spec.IDataSourceCloseListener;
import com.kingdee.abi.datasource.spec.qs.QingStorageWriterWrapper;
import com.kingdee.abi.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.mservice.abi.data.model.BizRuntimeEntity;

/**
 * 在数据源关闭前，会执行该类的方法，重新构造元数据并覆盖写入
 *
 */
public class DataSourceCloseListener implements IDataSourceCloseListener {

    /**
     * 运行时实体
     */
    private RuntimeEntity runtimeEntity;

    /**
     * Keyed by TreeProperty.getTreeType(): 0 holds the flex-field handler and 1 the custom
     * handler. The map is filled in doCloseBefore, so both passes depend on that registration
     * having happened first.
     */
    private Map<Integer, ITreePropertyHandler> treePropertyHandlerMap = new HashMap<Integer, ITreePropertyHandler>();

    public DataSourceCloseListener(RuntimeEntity runtimeEntity) {
        this.runtimeEntity = runtimeEntity;
    }

    /**
     * Second pass: each tree property's handler may add a subview and put the child names it
     * consumed into the shared set, which setViewItems then skips.
     */
    private void fixMetaInfoSubviewAndItems(RuntimeEntity runtimeEntity, MetaInfo metaInfo) {

        //按树型属性的类型交给对应处理器处理子视图，并记录已处理的属性
        AbstractEntity entity = runtimeEntity.getOrinalEntity();
        List<TreeProperty> treeProperties = entity.getTreeNodeProperties();
        Set<String> excludePropertySet = new HashSet<String>();
        for (TreeProperty treeProperty : treeProperties) {
            ITreePropertyHandler treePropertyHandler = treePropertyHandlerMap.get(treeProperty.getTreeType());
            treePropertyHandler.handleSubViewAndViewItems(treeProperty, metaInfo, excludePropertySet);
        }
        setViewItems(runtimeEntity, metaInfo, excludePropertySet);

    }

    private void setViewItems(RuntimeEntity runtimeEntity, MetaInfo metaInfo, Set<String> handledPropertySet) {
        // View items are rebuilt only when at least one subview exists; with null or empty
        // subviews they are left untouched.
        if (metaInfo.getSubViews() != null && !metaInfo.getSubViews().isEmpty()) {
            //存在子视图时，未处理的属性按日期、字符串、数字的顺序设置为视图项
            AbstractEntity dmEntity = runtimeEntity.getOrinalEntity();
            List<AbstractDSViewItem> subItems = new ArrayList<AbstractDSViewItem>(10);

            List<AbstractDSViewItem> dateSubViewItems = new ArrayList<AbstractDSViewItem>(10);
            List<AbstractDSViewItem> stringSubViewItems = new ArrayList<AbstractDSViewItem>(10);
            List<AbstractDSViewItem> numberSubViewItems = new ArrayList<AbstractDSViewItem>(10);
            List<Property> selectedPropertyList = dmEntity.getProperties();
            for (Property property : selectedPropertyList) {
                // A property qualifies only if it is valid for its parent, supported by the data
                // model and not already consumed by a tree subview.
                if (!property.isInvalidForParent() && property.isDataModelSupported() && !handledPropertySet.contains(property.getName())) {
                    switch (property.getDataType()) {
                        case DATETIME:
                            dateSubViewItems.add(new DSMetaFieldItem(property.getName()));
                            break;
                        case STRING:
                            stringSubViewItems.add(new DSMetaFieldItem(property.getName()));
                            break;
                        case NUMBER:
                            numberSubViewItems.add(new DSMetaFieldItem(property.getName()));
                            break;
                        // Other data types get no view item.
                        default:
                    }
                }
            }
            // The result is all dates, then strings, then numbers, each group in property order;
            // e.g. [amount:NUMBER, name:STRING, created:DATETIME] becomes [created, name, amount].
            subItems.addAll(dateSubViewItems);
            subItems.addAll(stringSubViewItems);
            subItems.addAll(numberSubViewItems);
            metaInfo.setViewItems(subItems);
        }
    }

    /**
     * 根据原元数据构造新的元数据字段，树型属性由对应的处理器展开
     */
    private void addMetaFieldForNew(RuntimeEntity runtimeEntity, MetaInfo metaInfo) {
        // First pass: walking the original fields by index carries over field order, display
        // names, data types and precision.
        MetaInfo original = runtimeEntity.getMetaInfo();
        int totalFieldSize = original.getSize();
        // Copied from the original so the hide flags stay indexed in step with the original
        // fields.
        List<Boolean> newHideInfos = new ArrayList<Boolean>(original.getFieldIsHides());

        AbstractEntity entity = runtimeEntity.getOrinalEntity();
        // Tree properties are indexed by name so a tree-valued field can find its TreeProperty.
        Map<String, TreeProperty> treePropertyMap = MapUtils.collectionToMap(entity.getTreeNodeProperties(), new MapUtils.IMapKeySelector<TreeProperty>() {
            @Override
            public String getKey(TreeProperty treeProperty) {
                return treeProperty.getName();
            }
        });

        Map<String, RuntimeProperty> allPropertiesMap = runtimeEntity.getAllPropertiesMap();
        for (int i = 0; i < totalFieldSize; i++) {
            String fieldName = original.getFieldName(i);
            RuntimeProperty runtimeProperty = allPropertiesMap.get(fieldName);
            // Fields with no runtime property are skipped, as are child properties that have a
            // parent; children come back through their parent's handler instead.
            if (null != runtimeProperty && runtimeProperty.getParentProp() == null) {
                boolean isTreeProperty = runtimeProperty.hasChild();
                // The tree parent field itself is always hidden, so only its expanded children can
                // be visible.
                boolean isHide = isTreeProperty ? true : newHideInfos.get(i).booleanValue();
                metaInfo.addField(fieldName, original.getFieldDisplayName(i), original.getFieldDataType(i), isHide, original.getPrecision(i));
                // Children are appended right after their parent; e.g. original fields [a, t, b],
                // where tree t has children t1 and t2, become [a, t, t1, t2, b].
                if (isTreeProperty) {
                    TreeProperty treeProperty = treePropertyMap.get(fieldName);
                    ITreePropertyHandler treePropertyHandler = treePropertyHandlerMap.get(treeProperty.getTreeType());
                    treePropertyHandler.handleMetaField(treeProperty, metaInfo);
                }
            }
        }
    }

    @Override
    public void doCloseBefore(QingStorageWriterWrapper writerWrapper) {

        //1.对metaInfo进行处理,构造新的MetaInfo
        MetaInfo newMeta = new MetaInfo();
        // Handlers are registered before both passes because the passes look them up by tree type;
        // the flex-field handler reads the entity's flex field map when it is built.
        treePropertyHandlerMap.put(0, new FlexFieldTreePropertyHandler(runtimeEntity));
        treePropertyHandlerMap.put(1, new CustomTreePropertyHandler());

        addMetaFieldForNew(runtimeEntity, newMeta);
        //修复多维分析，如果有flexField展开的情况
        fixMetaInfoSubviewAndItems(runtimeEntity, newMeta);
        // Parent-child dimensions and eliminations come straight from the original metadata.
        newMeta.setDsParentChildDimensions(runtimeEntity.getMetaInfo().getDsParentChildDimensions());
        newMeta.setEliminations(runtimeEntity.getMetaInfo().getEliminations());
        //2.覆盖import的写的metaInfo
        writerWrapper.addExtraData(".metadata.", MetaInfoDecodeUtil.encode(newMeta));
    }

    /**
     * Strategy for one tree type: handleMetaField expands a tree into child fields in the first
     * pass, and handleSubViewAndViewItems may add a subview and must record the consumed children
     * in the second.
     */
    private interface ITreePropertyHandler {
        /**
         * 处理元数据
         *
         * @param treeProperty 树属性
         * @param metaInfo     元信息
         */
        void handleMetaField(TreeProperty treeProperty, MetaInfo metaInfo);

        /**
         * 处理视图和子视图
         *
         * @param treeProperty      树属性
         * @param metaInfo          元信息
         * @param handledPropertySet 已处理属性集合
         */
        void handleSubViewAndViewItems(TreeProperty treeProperty, MetaInfo metaInfo, Set<String> handledPropertySet);
    }

    /**
     * Custom trees add flat child fields that all take the tree's hide flag; they build no subview
     * and mark nothing as handled.
     */
    private static class CustomTreePropertyHandler implements ITreePropertyHandler {

        /**
         * 处理元数据
         *
         * @param treeProperty 树属性
         * @param metaInfo     元信息
         */
        @Override
        public void handleMetaField(TreeProperty treeProperty, MetaInfo metaInfo) {
            boolean isTreePropertyHide = treeProperty.isHideInAnalysis();
            List<Property> children = treeProperty.getChildren();
            for (Property property : children) {
                // Each child's output data type is converted from its design-time type to the
                // runtime type.
                metaInfo.addField(property.getName(), property.getAlias(), DataTypeToDesigningDataType
                        .designtimeToRuntime(property.getOutputDataType()), isTreePropertyHide);
            }
        }

        /**
         * 处理视图和子视图
         *
         * @param treeProperty      树属性
         * @param metaInfo          元信息
         * @param handledPropertySet 已处理属性集合
         */
        @Override
        public void handleSubViewAndViewItems(TreeProperty treeProperty, MetaInfo metaInfo, Set<String> handledPropertySet) {
            return;
        }
    }

    private static class FlexFieldTreePropertyHandler implements ITreePropertyHandler {

        private Map<String, IRuntimeFlexField> flexFieldMap;

        public FlexFieldTreePropertyHandler(RuntimeEntity runtimeEntity) {
            // The runtime entity must be a BizRuntimeEntity, otherwise this cast throws
            // ClassCastException.
            flexFieldMap = ((BizRuntimeEntity) runtimeEntity).getFlexFieldMap();
        }

        @Override
        public void handleMetaField(TreeProperty treeProperty, MetaInfo metaInfo) {
            IRuntimeFlexField runtimeFlexField = flexFieldMap.get(treeProperty.getName());

            List<Property> children = treeProperty.getChildren();
            for (Property property : children) {
                // If the flex field is hidden in analysis, every child is hidden; otherwise a
                // child is visible only if it is among the visible reference property names.
                if (runtimeFlexField.isHideInAnalysis()) {
                    //如果在自定义分析中不出现，那么这些属性都隐藏
                    metaInfo.addField(property.getName(), property.getAlias(),
                            DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType()), true);
                } else {
                    //如果该属性在可见的引用属性中，那么不隐藏
                    boolean isHide = !runtimeFlexField.getAllVisibleFlexRefPropNames().contains(property.getName());
                    metaInfo.addField(property.getName(), property.getAlias(),
                            DataTypeToDesigningDataType.designtimeToRuntime(property.getOutputDataType()), isHide);
                }
            }
        }

        @Override
        public void handleSubViewAndViewItems(TreeProperty treeProperty, MetaInfo metaInfo, Set<String> handledPropertySet) {
            IRuntimeFlexField erpRuntimeFlexField = flexFieldMap.get(treeProperty.getName());

            // One subview per flex field, named after the tree property and labelled with its
            // inner property's alias.
            DSMetaEntitySubView newFlexFieldSubView = new DSMetaEntitySubView(treeProperty.getName(),
                    treeProperty.getInnerProp().getAlias(),
                    1);

            for (Property child : treeProperty.getChildren()) {
                // Every child is marked handled, even those left out of the subview, so none of
                // them reappears as a top-level view item.
                handledPropertySet.add(child.getName());
                if (erpRuntimeFlexField.getAllVisibleFlexRefPropNames().contains(child.getName())) {
                    newFlexFieldSubView.addViewItem(new DSMetaFieldItem(child.getName()));
                }
            }
            //如果在自定义分析中不出现，那么子表也不显示
            if (treeProperty.isHideInAnalysis()) {
                return;
            }
            // The subview list is created on first use; once it holds a subview, setViewItems
            // rebuilds the view items.
            if (null == metaInfo.getSubViews()) {
                metaInfo.setSubViews(new ArrayList<>());
            }
            metaInfo.getSubViews().add(newFlexFieldSubView);
        }
    }
}
