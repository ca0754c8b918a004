/*
 * Describes one named, indexed, typed field of a struct data type.
 */
package kd.bos.flydb.core.sql.type;

import java.io.Serializable;

public interface DataTypeField extends Serializable {
    String getName();

    int getIndex();

    DataType getType();
}
