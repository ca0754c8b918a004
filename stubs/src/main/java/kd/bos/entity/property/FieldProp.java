// Stands in for the host platform's base class of form field properties (package kd.bos.entity.property).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A form field in one column of the given java.sql.Types type.
 */
public class FieldProp extends DynamicProperty implements IFieldHandle {
    private final int dbType;

    public FieldProp(String name, String alias, int dbType) {
        super(name, alias);
        this.dbType = dbType;
    }

    @Override
    public int getDbType() {
        return dbType;
    }
}
