// Stand-in for the host platform's ORM utility: loads objects by primary key through the stand-in ORM.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;

public final class ORMUtil {

    private ORMUtil() {
    }

    /** Keyed by the given primary key objects; keys with no row are absent. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
        Map<Object, DynamicObject> result = new HashMap<Object, DynamicObject>();
        for (DynamicObject row : new ORMImpl().query(type.getName(), "*", new QFilter[]{new QFilter("id", "in", pks)})) {
            for (Object pk : pks) {
                if (String.valueOf(pk).equals(String.valueOf(row.get("id")))) {
                    result.put(pk, row);
                }
            }
        }
        return result;
    }
}
