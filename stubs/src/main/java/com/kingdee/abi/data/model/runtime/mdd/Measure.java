// Stand-in for the host platform's cube measure; in a result row it carries the cell value as display name.
package com.kingdee.abi.data.model.runtime.mdd;

public class Measure extends Member {

    private String displayName;
    private Datatype datatype;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDatatype(Datatype datatype) {
        this.datatype = datatype;
    }

    Datatype datatype() {
        return datatype;
    }
}
