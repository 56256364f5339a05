// Stand-in for the host platform's design-time entity of one source.
package com.kingdee.abi.data.model.designtime;

public class Entity extends AbstractEntity {

    private String source;

    private String parentName;

    private EntityErrorInfo errorInfo;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setErrorInfo(EntityErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
