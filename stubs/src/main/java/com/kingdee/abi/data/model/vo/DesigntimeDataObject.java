// Stand-in for the host platform's design-time object: the entities a source offers for one selection.
package com.kingdee.abi.data.model.vo;

import com.kingdee.abi.data.model.designtime.Entity;

import java.util.Collections;
import java.util.List;

public class DesigntimeDataObject {

    private final List<Entity> entities;

    private DesigntimeDataObject(List<Entity> entities) {
        this.entities = entities;
    }

    public static DesigntimeDataObject createSingleDataObject(Entity entity) {
        return new DesigntimeDataObject(Collections.singletonList(entity));
    }
}
