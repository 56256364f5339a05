// Stand-in for the host platform's ORM: loads entity rows from the stand-in database (table named after the entity,
// entries from <entity>_<entry> by parent_id, references declared in T_META_FIELD) and applies the filters to them.
package kd.bos.orm.impl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ORMImpl implements ORM {

    /** All rows of the entity that pass every filter; selectFields does not narrow the loaded properties. */
    @Override
    public DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        try (Connection conn = DBExecutorImpl.getInstance().getConnection()) {
            DynamicObjectCollection result = new DynamicObjectCollection();
            for (DynamicObject row : load(conn, entityName, null, null)) {
                if (matchesAll(row, filters)) {
                    result.add(row);
                }
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException("query " + entityName + " failed", e);
        }
    }

    /**
     * The selected fields (comma separated) of the entity's rows that pass the filters, as a data set: one row per
     * object, or one per entry row that passes them when a field is read from an entry ("entry.field"); a reference gives its id.
     */
    public DataSet queryDataSet(String entityName, String selectFields, QFilter[] filters) {
        String[] fields = selectFields.split(",");
        String entry = null;
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (DynamicObject object : query(entityName, "*", filters)) {
            for (String field : fields) {
                int dot = field.indexOf('.');
                if (dot > 0 && object.get(field.substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = field.substring(0, dot);
                }
            }
            List<DynamicObject> entryRows = entry == null ? Collections.<DynamicObject>singletonList(null) : object.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                if (entry != null && !entryRowMatches(object, entry, entryRow, filters)) {
                    continue;
                }
                Object[] row = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    Object value = entry != null && fields[i].startsWith(entry + ".")
                            ? entryRow.get(fields[i].substring(entry.length() + 1)) : object.get(fields[i]);
                    row[i] = value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
                }
                rows.add(row);
            }
        }
        kd.bos.algo.Field[] metaFields = new kd.bos.algo.Field[fields.length];
        for (int i = 0; i < fields.length; i++) {
            metaFields[i] = new kd.bos.algo.Field(fields[i], null);
        }
        return new ListDataSet(new RowMeta(metaFields), rows);
    }

    /** The filters tested on the object with that one row in its entry, so that filters on entry fields test this row alone. */
    private static boolean entryRowMatches(DynamicObject object, String entry, DynamicObject entryRow, QFilter[] filters) {
        DynamicObjectCollection rows = object.getDynamicObjectCollection(entry);
        DynamicObjectCollection onlyRow = new DynamicObjectCollection();
        onlyRow.add(entryRow);
        object.set(entry, onlyRow);
        boolean matched = matchesAll(object, filters);
        object.set(entry, rows);
        return matched;
    }

    private List<DynamicObject> load(Connection conn, String entityName, String keyColumn, Object key) throws SQLException {
        List<String[]> fieldMetas = new ArrayList<String[]>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT FKEY, FTYPE, FREFENTITY FROM T_META_FIELD WHERE FENTITY = ?")) {
            ps.setString(1, entityName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    fieldMetas.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3)});
                }
            }
        }
        DynamicObjectType type = new DynamicObjectType(entityName);
        List<DynamicObject> rows = new ArrayList<DynamicObject>();
        String sql = "SELECT * FROM \"" + entityName.replace("\"", "") + "\"" + (keyColumn == null ? "" : " WHERE \"" + keyColumn + "\" = ?");
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            if (keyColumn != null) {
                ps.setObject(1, key);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    DynamicObject row = new DynamicObject(type);
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.set(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        for (DynamicObject row : rows) {
            for (String[] meta : fieldMetas) {
                if ("entry".equals(meta[1])) {
                    DynamicObjectCollection entries = row.getDynamicObjectCollection(meta[0]);
                    entries.addAll(load(conn, entityName + "_" + meta[0], "parent_id", row.get("id")));
                } else if ("ref".equals(meta[1]) && row.get(meta[0]) != null) {
                    List<DynamicObject> refs = load(conn, meta[2], "id", row.get(meta[0]));
                    row.set(meta[0], refs.isEmpty() ? null : refs.get(0));
                }
            }
        }
        return rows;
    }

    private static boolean matchesAll(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !matches(row, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean matches(DynamicObject row, QFilter filter) {
        boolean matched = matchesPath(row, filter.getProperty(), filter);
        for (Map.Entry<String, QFilter> nest : filter.getNests()) {
            matched = "or".equals(nest.getKey()) ? matched || matches(row, nest.getValue()) : matched && matches(row, nest.getValue());
        }
        return matched;
    }

    /** An entry collection on the path matches when any of its rows matches. */
    private static boolean matchesPath(DynamicObject obj, String path, QFilter filter) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = obj.get(head);
        if (dot >= 0) {
            String rest = path.substring(dot + 1);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    if (matchesPath(entry, rest, filter)) {
                        return true;
                    }
                }
                return false;
            }
            return value instanceof DynamicObject && matchesPath((DynamicObject) value, rest, filter);
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return compare(value, filter.getCP().trim().toLowerCase(), filter.getValue());
    }

    private static boolean compare(Object left, String cp, Object right) {
        if ("is null".equals(cp) || "is not null".equals(cp)) {
            return (left == null) == "is null".equals(cp);
        }
        if ("not in".equals(cp)) {
            return !compare(left, "in", right);
        }
        if ("in".equals(cp)) {
            Collection<?> values = right instanceof Object[] ? java.util.Arrays.asList((Object[]) right) : (Collection<?>) right;
            for (Object v : values) {
                if (compareTo(left, v) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (left == null || right == null) {
            return ("=".equals(cp) && left == right) || (("!=".equals(cp) || "<>".equals(cp)) && left != right);
        }
        int c = compareTo(left, right);
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                // Operators outside this list, such as like, throw here, while the platform's
                // QFilter also accepts like as a compare operator.
                throw new IllegalArgumentException("unsupported compare operator " + cp);
        }
    }

    private static int compareTo(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(String.valueOf(left)).compareTo(new BigDecimal(String.valueOf(right)));
            } catch (NumberFormatException e) {
                // not both numeric: compared as text below
            }
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    /** Rows held in memory, read forward once. */
    private static class ListDataSet implements DataSet {

        private final RowMeta rowMeta;

        private final java.util.Iterator<Object[]> rows;

        ListDataSet(RowMeta rowMeta, List<Object[]> rows) {
            this.rowMeta = rowMeta;
            this.rows = rows.iterator();
        }

        @Override
        public RowMeta getRowMeta() {
            return rowMeta;
        }

        @Override
        public boolean hasNext() {
            return rows.hasNext();
        }

        @Override
        public Row next() {
            final Object[] values = rows.next();
            return new Row() {
                @Override
                public Object get(String field) {
                    String[] names = rowMeta.getFieldNames();
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equalsIgnoreCase(field)) {
                            return values[i];
                        }
                    }
                    throw new IllegalArgumentException("no field " + field);
                }

                @Override
                public String getString(String field) {
                    Object value = get(field);
                    return value == null ? null : String.valueOf(value);
                }

                @Override
                public Date getDate(String field) {
                    return (Date) get(field);
                }

                @Override
                public Timestamp getTimestamp(String field) {
                    Object value = get(field);
                    return value == null ? null : new Timestamp(((Date) value).getTime());
                }

                @Override
                public BigDecimal getBigDecimal(String field) {
                    Object value = get(field);
                    return value == null ? null : new BigDecimal(String.valueOf(value));
                }
            };
        }

        /** Not used by the stand-in's callers. */
        @Override
        public GroupbyDataSet groupBy(String[] groupKeys) {
            // This data set cannot group and always throws, whereas the platform's DataSet returns
            // a GroupbyDataSet for the given keys.
            throw new UnsupportedOperationException("groupBy on a stand-in query result");
        }

        /** Not used by the stand-in's callers. */
        @Override
        public JoinDataSet join(DataSet other, JoinType joinType) {
            // This data set cannot join and always throws, whereas the platform's DataSet joins
            // with the other data set into a JoinDataSet.
            throw new UnsupportedOperationException("join on a stand-in query result");
        }
    }
}
