// Stand-in for the host platform's entity error info.
package com.kingdee.abi.data.model.designtime;

public class EntityErrorInfo {

    private final EntityErrorState errorState;

    private int errorCode;

    private String errorDesc;

    private String entityName;

    public EntityErrorInfo(EntityErrorState errorState) {
        this.errorState = errorState;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
