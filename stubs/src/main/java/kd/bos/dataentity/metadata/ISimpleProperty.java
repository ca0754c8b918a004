// Stands in for the host platform's class kd.bos.dataentity.metadata.ISimpleProperty (only the members flydb calls).
package kd.bos.dataentity.metadata;

/**
 * A property stored in one column of a simple type.
 */
public interface ISimpleProperty extends IDataEntityProperty {

    /**
     * A java.sql.Types code.
     */
    int getDbType();
}
