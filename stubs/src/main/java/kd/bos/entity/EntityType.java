// Stand-in for the host platform's entity type: properties looked up in T_META_FIELD.
package kd.bos.entity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    /** Null when the entity has no such field. */
    public IDataEntityProperty findProperty(String name) {
        try {
            String[] meta = DBExecutorImpl.getInstance().query(
                    "SELECT FKEY, FTYPE, FREFENTITY FROM T_META_FIELD WHERE FENTITY = ? AND FKEY = ?",
                    new Object[]{getName(), name},
                    rs -> rs.next() ? new String[]{rs.getString(1), rs.getString(2), rs.getString(3)} : null);
            if (meta == null) {
                return null;
            }
            if ("combo".equals(meta[1])) {
                List<ValueMapItem> items = DBExecutorImpl.getInstance().query(
                        "SELECT FVALUE, FNAME FROM T_META_COMBO_ITEM WHERE FENTITY = ? AND FFIELD = ? ORDER BY FSEQ",
                        new Object[]{getName(), name}, rs -> {
                            List<ValueMapItem> list = new ArrayList<ValueMapItem>();
                            while (rs.next()) {
                                list.add(new ValueMapItem(rs.getString(1), new LocaleString(rs.getString(2))));
                            }
                            return list;
                        });
                return new ComboProp(meta[0], items);
            }
            if ("itemclasstype".equals(meta[1])) {
                return new ItemClassTypeProp(meta[0]);
            }
            if ("itemclass".equals(meta[1])) {
                return new ItemClassProp(meta[0], (BasedataEntityType) EntityMetadataCache.getDataEntityType(meta[2]));
            }
            return new FieldProperty(meta[0]);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class FieldProperty implements IDataEntityProperty {

        private final String name;

        FieldProperty(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
