// Stand-in for the host platform's item class property: its declared base data type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;

public class ItemClassProp implements IDataEntityProperty {

    private final String name;

    private final BasedataEntityType complexType;

    public ItemClassProp(String name, BasedataEntityType complexType) {
        this.name = name;
        this.complexType = complexType;
    }

    @Override
    public String getName() {
        return name;
    }

    public BasedataEntityType getComplexType() {
        return complexType;
    }
}
