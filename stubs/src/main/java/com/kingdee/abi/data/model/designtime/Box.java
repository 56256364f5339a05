// Stand-in for the host platform's design-time box model: entities and their sources.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class Box {

    private final List<AbstractEntity> entities = new ArrayList<AbstractEntity>();

    private final List<AbstractSource> sources = new ArrayList<AbstractSource>();

    public List<AbstractEntity> getEntities() {
        return entities;
    }

    public List<AbstractSource> getSources() {
        return sources;
    }
}
