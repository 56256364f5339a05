/*
 * During structure extraction, expands each tree-structured property in an entity's selected list
 * into its child properties. The tree's own property is deselected, and its children are inserted
 * directly after it. propertyIndexOf finds the tree property by name with a linear scan, and
 * fixTreeProperty applies the change to each tree node property in turn. Outside the extract
 * scene, and for entities without tree nodes, nothing changes.
 */
package kd.bos.mservice.abi.data.domain.fixprocessor;

import com.kingdee.abi.data.model.designtime.AbstractEntity;
import com.kingdee.abi.data.model.designtime.Property;
import com.kingdee.abi.data.model.designtime.TreeProperty;
import com.kingdee.abi.data.model.runtime.process.BoxFixScene;
import com.kingdee.abi.data.model.runtime.process.ITreePropertyProcessor;

import java.util.List;

public class FixTreePropertyRuntimeProcess implements ITreePropertyProcessor {
    /**
     * 返回树结构所属属性在选中属性中的位置
     * 
     * @param propName 树结构所属属性名称
     * @param selectedPropertyList 选中属性
     */
    private int propertyIndexOf(String propName, List<Property> selectedPropertyList) {
        // 在选中属性里遍历每一个属性
        for (int i = 0; i < selectedPropertyList.size(); i++) {
            // Returns the first exact name match, or -1 when the tree property is not among the
            // selected properties.
            if (selectedPropertyList.get(i).getName().equals(propName)) {
                return i;
            }
        }
        return -1;
    }

    public void fixTreeProperty(BoxFixScene fixScene, AbstractEntity dmEntity) {
        // 仅在结构抽取时执行
        if (fixScene != BoxFixScene.extract) {
            return;
        }

        // 当前实体中无树结构，直接终止执行
        if (dmEntity.getTreeNodeProperties().size() == 0) {
            return;
        }

        // 当前实体的选中属性
        List<Property> selectedPropertyList = dmEntity.getProperties();

        // 遍历树结构属性
        for (TreeProperty treeProperty : dmEntity.getTreeNodeProperties()) {

            // 找到树结构属性在选中属性中的位置
            int index = propertyIndexOf(treeProperty.getName(), selectedPropertyList);
            // 如果没有找到树结构，跳过
            if (-1 == index) {
                continue;
            }

            // 从选中属性中，取出这个树的选中属性
            Property treeRootProp = selectedPropertyList.get(index);

            // 将树对象属性本身的选中设为否
            treeRootProp.setSelected(false);

            // 获取子扩展属性
            List<Property> subFlexRefProps = treeProperty.getChildren();

            // 如果存在子扩展属性
            if (!subFlexRefProps.isEmpty()) {

                // 则将子扩展属性作为独立的属性，追加在树属性后边
                selectedPropertyList.addAll(index + 1, subFlexRefProps);
            }
        }
    }

}
