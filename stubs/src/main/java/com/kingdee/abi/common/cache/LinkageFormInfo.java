// Stand-in for the host platform's linkage target form description.
package com.kingdee.abi.common.cache;

import java.util.List;

public class LinkageFormInfo {

    private String formKey;

    private String formDisplayName;

    private String formPrimaryKey;

    private List<LinkageFormInfo> layouts;

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getFormDisplayName() {
        return formDisplayName;
    }

    public void setFormDisplayName(String formDisplayName) {
        this.formDisplayName = formDisplayName;
    }

    public String getFormPrimaryKey() {
        return formPrimaryKey;
    }

    public void setFormPrimaryKey(String formPrimaryKey) {
        this.formPrimaryKey = formPrimaryKey;
    }

    public void setLayouts(List<LinkageFormInfo> layouts) {
        this.layouts = layouts;
    }
}
