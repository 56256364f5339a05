// Stand-in for the host platform's business data service helper, over the stand-in ORM.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The first object passing the filters, or null. */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        DynamicObjectCollection rows = new ORMImpl().query(entityName, "*", filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, RefEntityType type) {
        return ORMUtil.loadFromCache(pks, type, true);
    }
}
