// Stand-in for the host platform's ORM interface.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface ORM {

    DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters);
}
