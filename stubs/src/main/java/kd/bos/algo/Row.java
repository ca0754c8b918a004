// Stands in for the host platform's interface kd.bos.algo.Row (one row read by position or name).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The typed getters convert the stored value to the asked type and keep null as null.
 */
public interface Row {

    Object get(int index);

    String getString(int index);

    String getString(String fieldName);

    Integer getInteger(int index);

    Long getLong(int index);

    BigDecimal getBigDecimal(int index);

    Date getDate(int index);

    java.sql.Timestamp getTimestamp(int index);
}
