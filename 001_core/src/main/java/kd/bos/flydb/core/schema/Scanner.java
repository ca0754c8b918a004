/*
 * Serializable row source whose scan yields rows as Object arrays described by getRowType; close
 * releases its resources.
 */
package kd.bos.flydb.core.schema;

import java.io.Serializable;

import kd.bos.flydb.core.sql.type.DataType;

public interface Scanner extends Serializable {

    Iterable<Object[]> scan();

    DataType getRowType();

    /**
     * 关闭资源
     */
    void close();
}
