// Stand-in for the host platform's linkage form info.
package com.kingdee.abi.common.cache;

public class LinkageFormInfo {

    private String formKey;

    private String formPrimaryKey;

    private String formDisplayName;

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public void setFormPrimaryKey(String formPrimaryKey) {
        this.formPrimaryKey = formPrimaryKey;
    }

    public void setFormDisplayName(String formDisplayName) {
        this.formDisplayName = formDisplayName;
    }
}
