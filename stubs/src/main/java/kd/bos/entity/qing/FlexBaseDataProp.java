// Stand-in for the host platform's flex base data property: a flex property that references base data.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlexBaseDataProp {

    private final String key;

    private final String entityName;

    /** Sub property name to [alias, java type]. */
    private final Map<String, Object[]> subProperties;

    private final String numberProperty;

    private final String nameProperty;

    public FlexBaseDataProp(String key, String entityName, String numberProperty, String nameProperty, Map<String, Object[]> subProperties) {
        this.key = key;
        this.entityName = entityName;
        this.numberProperty = numberProperty;
        this.nameProperty = nameProperty;
        this.subProperties = subProperties;
    }

    public String getKey() {
        return key;
    }

    public String getEntityName() {
        return entityName;
    }

    /** Number and name, with the primary key "id" first when asked for. */
    public List<String> getSupportedSubPropertys(boolean needPkProperty) {
        List<String> props = new ArrayList<String>();
        if (needPkProperty) {
            props.add("id");
        }
        props.add(numberProperty);
        props.add(nameProperty);
        return props;
    }

    public List<String> getSupportedSubPropertys() {
        return getSupportedSubPropertys(false);
    }

    public String getAlias(String propName) {
        Object[] sub = subProperties.get(propName);
        return sub == null ? propName : (String) sub[0];
    }

    public Class<?> getPropertyType(String propName) {
        Object[] sub = subProperties.get(propName);
        return sub == null ? String.class : (Class<?>) sub[1];
    }
}
