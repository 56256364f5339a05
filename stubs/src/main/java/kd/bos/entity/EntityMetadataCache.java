// Stand-in for the host platform's entity metadata cache: entity types read from T_META_ENTITYDESIGN / T_META_FIELD.
package kd.bos.entity;

import java.sql.SQLException;

import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    /** Null when the entity is not in T_META_ENTITYDESIGN. */
    public static EntityType getDataEntityType(String entityNumber) {
        try {
            return DBExecutorImpl.getInstance().query(
                    "SELECT FNUMBER, FNAME, FNUMBERPROP, FNAMEPROP FROM T_META_ENTITYDESIGN WHERE FNUMBER = ?",
                    new Object[]{entityNumber},
                    rs -> rs.next() ? new BasedataEntityType(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
