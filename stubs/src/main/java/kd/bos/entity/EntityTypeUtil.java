// Stand-in for the host platform's entity type utility: analysis fields from the fields of the entity type.
package kd.bos.entity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;

public final class EntityTypeUtil {

    private static final EntityTypeUtil INSTANCE = new EntityTypeUtil();

    private EntityTypeUtil() {
    }

    public static EntityTypeUtil getInstance() {
        return INSTANCE;
    }

    /** One analysis field per field of the type (entries excluded); a reference points at its number property. */
    public List<AnalysisField> getAnalysisField(IDataEntityType dataEntityType) {
        List<AnalysisField> result = new ArrayList<AnalysisField>();
        if (!(dataEntityType instanceof EntityType)) {
            return result;
        }
        EntityType entityType = (EntityType) dataEntityType;
        try {
            List<String[]> fields = DBExecutorImpl.getInstance().query(
                    "SELECT FKEY, FREFENTITY FROM T_META_FIELD WHERE FENTITY = ? AND (FTYPE IS NULL OR FTYPE <> 'entry') ORDER BY FKEY",
                    new Object[]{((DynamicObjectType) dataEntityType).getName()}, rs -> {
                        List<String[]> list = new ArrayList<String[]>();
                        while (rs.next()) {
                            list.add(new String[]{rs.getString(1), rs.getString(2)});
                        }
                        return list;
                    });
            for (String[] field : fields) {
                IDataEntityProperty prop = entityType.findProperty(field[0]);
                IDataEntityProperty refProp = null;
                if (field[1] != null) {
                    EntityType refType = EntityMetadataCache.getDataEntityType(field[1]);
                    if (refType instanceof RefEntityType) {
                        refProp = refType.findProperty(((RefEntityType) refType).getNumberProperty());
                    }
                }
                result.add(new AnalysisField(field[0], prop, field[1], prop, refProp));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
