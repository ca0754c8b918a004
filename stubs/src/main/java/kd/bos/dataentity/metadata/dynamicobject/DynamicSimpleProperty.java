// Stands in for the host platform's simple (one column) property class (package kd.bos.dataentity.metadata.dynamicobject).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * A property in one column: primary keys and the id companions of reference fields.
 */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private final int dbType;

    public DynamicSimpleProperty(String name, String alias, int dbType) {
        super(name, alias);
        this.dbType = dbType;
    }

    @Override
    public int getDbType() {
        return dbType;
    }
}
