// Stand-in for the host platform's cube: dimensions and measures, turned into a design-time entity by toDM().
package com.kingdee.abi.data.model.runtime.mdd;

import com.kingdee.abi.data.model.designtime.Entity;
import com.kingdee.abi.data.model.designtime.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cube {

    private String id;
    private String number;
    private String name;
    private String displayName;
    private final Map<String, Dimension> dimensions = new LinkedHashMap<String, Dimension>();
    private final List<Measure> measures = new ArrayList<Measure>();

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

    public void addDimension(Dimension dimension) {
        dimensions.put(dimension.number(), dimension);
    }

    public void addMeasure(Measure measure) {
        measures.add(measure);
    }

    /** The dimension with this number, or else with this id; null when there is none. */
    public Dimension getDimension(String key) {
        Dimension dimension = dimensions.get(key);
        if (dimension == null) {
            for (Dimension candidate : dimensions.values()) {
                if (key != null && key.equals(candidate.getId())) {
                    return candidate;
                }
            }
        }
        return dimension;
    }

    /**
     * Each hierarchy gives its id, parent id and name properties, grouped under the hierarchy
     * number; each measure gives one ungrouped property.
     */
    public Entity toDM() {
        List<Property> properties = new ArrayList<Property>();
        for (Dimension dimension : dimensions.values()) {
            for (PCDHierarchy hierarchy : dimension.hierarchies) {
                properties.add(new Property(hierarchy.idProperty.name, hierarchy.idProperty.displayName, hierarchy.number));
                properties.add(new Property(hierarchy.parentIdProperty.name, hierarchy.parentIdProperty.displayName, hierarchy.number));
                properties.add(new Property(hierarchy.nameProperty.name, hierarchy.nameProperty.displayName, hierarchy.number));
            }
        }
        for (Measure measure : measures) {
            properties.add(new Property(measure.getNumber(), measure.getDisplayName(), null));
        }
        return new Entity(number, displayName, properties);
    }
}
