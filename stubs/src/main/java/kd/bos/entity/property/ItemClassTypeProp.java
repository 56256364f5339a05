// Stand-in for the host platform's item class type property: the type value names the base data entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;

public class ItemClassTypeProp implements IDataEntityProperty {

    private final String name;

    public ItemClassTypeProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Null when no entity has that number. */
    public EntityType getItemType(String typeValue) {
        return EntityMetadataCache.getDataEntityType(typeValue);
    }
}
