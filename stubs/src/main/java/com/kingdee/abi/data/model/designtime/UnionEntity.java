// Stand-in for the host platform's design-time union of entities.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class UnionEntity extends AbstractEntity {

    private final List<Entity> children = new ArrayList<Entity>();

    public List<Entity> getChildren() {
        return children;
    }
}
