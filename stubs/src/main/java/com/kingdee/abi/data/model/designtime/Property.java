// Stand-in for the host platform's design-time property of an entity.
package com.kingdee.abi.data.model.designtime;

import java.util.HashMap;
import java.util.Map;

public class Property {

    private String name;

    private String associateName;

    private String group;

    private String alias;

    private String commentInfo;

    private boolean selected = true;

    private DesigningDataType dataType;

    private DesigningDataType appointedDataType;

    private Integer precision;

    private Map<String, String> enumValue;

    private ForeignKey foreignKey;

    private boolean invalidForParent;

    private final Map<String, Object> extensionData = new HashMap<String, Object>();

    public Property() {
    }

    public Property(String name, String displayName, String group) {
        this.name = name;
        this.alias = displayName;
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssociateName() {
        return associateName;
    }

    public void setAssociateName(String associateName) {
        this.associateName = associateName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DesigningDataType getDataType() {
        return dataType;
    }

    public void setDataType(DesigningDataType dataType) {
        this.dataType = dataType;
    }

    public void setAppointedDataType(DesigningDataType appointedDataType) {
        this.appointedDataType = appointedDataType;
    }

    /** The appointed type when one is set, else the data type. */
    public DesigningDataType getOutputDataType() {
        return appointedDataType != null ? appointedDataType : dataType;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setEnumValue(Map<String, String> enumValue) {
        this.enumValue = enumValue;
    }

    public void setForeignKey(ForeignKey foreignKey) {
        this.foreignKey = foreignKey;
    }

    public boolean isInvalidForParent() {
        return invalidForParent;
    }

    public void addExtensionData(String key, Object value) {
        extensionData.put(key, value);
    }

    /** Null when absent or of another type. */
    public <T> T getExtensionValue(String key, Class<T> type) {
        Object value = extensionData.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** From extension data "isDataModelSupported"; a property without it counts as supported. */
    public boolean isDataModelSupported() {
        Boolean supported = getExtensionValue("isDataModelSupported", Boolean.class);
        return supported == null || supported;
    }
}
