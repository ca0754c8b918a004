// Stands in for the host platform's interface kd.bos.entity.property.IFieldHandle (only the members flydb calls).
package kd.bos.entity.property;

/**
 * A form field stored in a column.
 */
public interface IFieldHandle {

    /**
     * A java.sql.Types code.
     */
    int getDbType();
}
