// Stand-in for the host platform's design-time object: the entities a source offers for one selection, and their relations.
package com.kingdee.abi.data.model.vo;

import java.util.ArrayList;
import java.util.List;

import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Relation;

public class DesigntimeDataObject {

    private final List<Entity> entities = new ArrayList<Entity>();

    private List<Relation> relations = new ArrayList<Relation>();

    public static DesigntimeDataObject createSingleDataObject(Entity entity) {
        DesigntimeDataObject dataObject = new DesigntimeDataObject();
        dataObject.setEntity(entity);
        return dataObject;
    }

    /** Makes the entity the only one. */
    public void setEntity(Entity entity) {
        entities.clear();
        entities.add(entity);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }
}
