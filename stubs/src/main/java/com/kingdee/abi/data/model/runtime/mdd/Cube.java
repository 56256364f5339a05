// Stand-in for the host platform's cube: dimensions and measures, turned into a design-time entity by toDM().
package com.kingdee.abi.data.model.runtime.mdd;

import com.kingdee.abi.data.model.designtime.DesigningDataType;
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
     * An entity associated with the cube id. Each hierarchy gives its id, parent id and name properties (text),
     * grouped under the hierarchy number; each measure gives one ungrouped property associated with its number.
     */
    public Entity toDM() {
        List<Property> properties = new ArrayList<Property>();
        for (Dimension dimension : dimensions.values()) {
            for (PCDHierarchy hierarchy : dimension.hierarchies) {
                properties.add(property(hierarchy.idProperty, hierarchy.number));
                properties.add(property(hierarchy.parentIdProperty, hierarchy.number));
                properties.add(property(hierarchy.nameProperty, hierarchy.number));
            }
        }
        for (Measure measure : measures) {
            Property property = new Property(measure.getNumber(), measure.getDisplayName(), null);
            property.setAssociateName(measure.getNumber());
            property.setDataType(measure.datatype() == Datatype.STRING ? DesigningDataType.STRING : DesigningDataType.NUMBER);
            properties.add(property);
        }
        Entity entity = new Entity(number, displayName, properties);
        entity.setAssociateName(id);
        return entity;
    }

    private static Property property(PCDHierarchy.PCDProperty pcdProperty, String group) {
        Property property = new Property(pcdProperty.name, pcdProperty.displayName, group);
        property.setAssociateName(pcdProperty.associateName);
        property.setDataType(DesigningDataType.STRING);
        return property;
    }
}
