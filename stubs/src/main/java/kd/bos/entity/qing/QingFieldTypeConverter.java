// Stand-in for the host platform's Java class to QingMeta field type converter.
package kd.bos.entity.qing;

import java.math.BigDecimal;
import java.util.Date;

public final class QingFieldTypeConverter {

    private QingFieldTypeConverter() {
    }

    /** Null for a class with no field type. */
    public static QingFieldType convert(Class<?> type) {
        if (type == null) {
            return null;
        }
        if (type == Integer.class || type == Long.class || type == Short.class || type == int.class || type == long.class) {
            return QingFieldType.Int;
        }
        if (type == BigDecimal.class || type == Double.class || type == Float.class || Number.class.isAssignableFrom(type)) {
            return QingFieldType.Number;
        }
        if (type == java.sql.Date.class) {
            return QingFieldType.Date;
        }
        if (Date.class.isAssignableFrom(type)) {
            return QingFieldType.DateTime;
        }
        if (type == Boolean.class || type == boolean.class) {
            return QingFieldType.Boolean;
        }
        if (type == java.lang.String.class) {
            return QingFieldType.String;
        }
        return null;
    }
}
