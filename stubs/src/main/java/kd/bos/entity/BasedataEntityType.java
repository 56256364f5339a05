// Stand-in for the host platform's base data entity type.
package kd.bos.entity;

public class BasedataEntityType extends RefEntityType {

    public BasedataEntityType(String name, String alias, String numberProperty, String nameProperty) {
        super(name, alias, numberProperty, nameProperty);
    }
}
