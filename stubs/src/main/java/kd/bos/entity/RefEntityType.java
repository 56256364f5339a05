// Stand-in for the host platform's referenced entity type: alias and the names of its number and name properties.
package kd.bos.entity;

public class RefEntityType extends EntityType {

    private final String alias;

    private final String numberProperty;

    private final String nameProperty;

    public RefEntityType(String name, String alias, String numberProperty, String nameProperty) {
        super(name);
        this.alias = alias;
        this.numberProperty = numberProperty;
        this.nameProperty = nameProperty;
    }

    public String getAlias() {
        return alias;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }
}
