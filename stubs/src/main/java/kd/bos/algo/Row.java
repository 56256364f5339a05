// Stand-in for the host platform's data set row.
package kd.bos.algo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

public interface Row {

    Object get(String field);

    String getString(String field);

    Date getDate(String field);

    Timestamp getTimestamp(String field);

    BigDecimal getBigDecimal(String field);
}
