// Stand-in for the host platform's data set row meta: the fields in order.
package kd.bos.algo;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public String getFieldName(int index) {
        return fields[index].getName();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    /** Null when absent; the name compares case-sensitively only when asked to. */
    public Field getField(String name, boolean caseSensitive) {
        for (Field field : fields) {
            if (caseSensitive ? field.getName().equals(name) : field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }
}
