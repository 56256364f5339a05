// Stand-in for the host platform's cube dimension with its hierarchies.
package com.kingdee.abi.data.model.runtime.mdd;

import java.util.ArrayList;
import java.util.List;

public class Dimension {

    private String id;
    private String number;
    private String name;
    private String displayName;
    final List<PCDHierarchy> hierarchies = new ArrayList<PCDHierarchy>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void addHierarchy(PCDHierarchy hierarchy) {
        hierarchies.add(hierarchy);
    }

    String number() {
        return number;
    }
}
