// Stand-in for the host platform's design-time box model: entities, their sources and relations.
package com.kingdee.abi.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class Box {

    private List<AbstractEntity> entities = new ArrayList<AbstractEntity>();

    private List<AbstractSource> sources = new ArrayList<AbstractSource>();

    private List<Relation> relations = new ArrayList<Relation>();

    public List<AbstractEntity> getEntities() {
        return entities;
    }

    public List<AbstractSource> getSources() {
        return sources;
    }

    public void setSources(List<AbstractSource> sources) {
        this.sources = sources;
    }

    public void setEntities(List<AbstractEntity> entities) {
        this.entities = entities;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }
}
