// Stand-in for the host platform's entity type utility: analysis fields from the fields of the entity type.
package kd.bos.entity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.FlexField;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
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

    /**
     * The analysis metadata of an entity from T_META_ENTITYDESIGN / T_META_FIELD; null when the entity is unknown.
     * The entity comes first with its primary key; each entry field adds a child entity whose rows live in
     * {@code <entity>_<entry>}: its own key "{@code <entry>.id}", the parent's primary key, then its fields keyed
     * "{@code <entry>.<field>}". Combo fields carry their items (T_META_COMBO_ITEM), flex fields the flex properties
     * (the fields of bd_flexproperty) as inner fields, reference fields the id and the referenced entity.
     */
    public QingMeta getQingMeta(String entityNumber) {
        String[] design = queryRows("SELECT FNAME, FPKNAME FROM T_META_ENTITYDESIGN WHERE FNUMBER = ?", 2, entityNumber)
                .stream().findFirst().orElse(null);
        if (design == null) {
            return null;
        }
        String pk = design[1] == null ? "id" : design[1];
        QingMeta qingMeta = new QingMeta();
        qingMeta.getEntryEntities().add(new EntryEntity(entityNumber, new LocaleString(design[0]), null, pk));
        qingMeta.getColumns().add(new Field(entityNumber, pk, new LocaleString(pk), QingFieldType.Int.toNumber(), null));
        for (String[] field : fieldsOf(entityNumber)) {
            if (!"entry".equals(field[2])) {
                qingMeta.getColumns().add(column(entityNumber, entityNumber, field[0], field));
                continue;
            }
            String entryPk = field[0] + ".id";
            qingMeta.getEntryEntities().add(new EntryEntity(field[0], new LocaleString(field[1]), entityNumber, entryPk));
            qingMeta.getColumns().add(new Field(field[0], entryPk, new LocaleString(entryPk), QingFieldType.Int.toNumber(), null));
            qingMeta.getColumns().add(new Field(field[0], pk, new LocaleString(pk), QingFieldType.Int.toNumber(), null));
            for (String[] entryField : fieldsOf(entityNumber + "_" + field[0])) {
                qingMeta.getColumns().add(column(field[0], entityNumber + "_" + field[0], field[0] + "." + entryField[0], entryField));
            }
        }
        return qingMeta;
    }

    /** fieldMeta: key, name, type, referenced entity. */
    private Field column(String entity, String table, String key, String[] fieldMeta) {
        LocaleString name = new LocaleString(fieldMeta[1]);
        String type = fieldMeta[2] == null ? "" : fieldMeta[2];
        switch (type) {
            case "flex":
                FlexField flexField = new FlexField(entity, key, name, QingFieldType.String.toNumber(), null);
                for (String[] flexProperty : fieldsOf("bd_flexproperty")) {
                    flexField.getInnerFields().add(new Field(entity, flexProperty[0], new LocaleString(flexProperty[1]),
                            QingFieldType.String.toNumber(), null));
                }
                return flexField;
            case "ref":
                return new Field(entity, key, name, QingFieldType.Int.toNumber(), fieldMeta[3]);
            case "combo":
                Field comboField = new Field(entity, key, name, QingFieldType.String.toNumber(), null);
                Map<String, LocaleString> items = new LinkedHashMap<String, LocaleString>();
                for (String[] item : queryRows("SELECT FVALUE, FNAME FROM T_META_COMBO_ITEM WHERE FENTITY = ? AND FFIELD = ? ORDER BY FSEQ",
                        2, table, fieldMeta[0])) {
                    items.put(item[0], new LocaleString(item[1]));
                }
                comboField.setEnumItems(items);
                return comboField;
            case "integer":
                return new Field(entity, key, name, QingFieldType.Int.toNumber(), null);
            case "decimal":
                return new Field(entity, key, name, QingFieldType.Number.toNumber(), null);
            case "date":
                return new Field(entity, key, name, QingFieldType.Date.toNumber(), null);
            case "datetime":
                return new Field(entity, key, name, QingFieldType.DateTime.toNumber(), null);
            case "boolean":
                return new Field(entity, key, name, QingFieldType.Boolean.toNumber(), null);
            default:
                return new Field(entity, key, name, QingFieldType.String.toNumber(), null);
        }
    }

    /** key, name, type, referenced entity of each field of the entity (or entry table), by key. */
    private List<String[]> fieldsOf(String entity) {
        return queryRows("SELECT FKEY, FNAME, FTYPE, FREFENTITY FROM T_META_FIELD WHERE FENTITY = ? ORDER BY FKEY", 4, entity);
    }

    private List<String[]> queryRows(String sql, int columns, Object... params) {
        try {
            return DBExecutorImpl.getInstance().query(sql, params, rs -> {
                List<String[]> rows = new ArrayList<String[]>();
                while (rs.next()) {
                    String[] row = new String[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            });
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
