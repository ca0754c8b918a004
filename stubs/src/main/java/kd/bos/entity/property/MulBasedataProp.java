// Stands in for the host platform's class kd.bos.entity.property.MulBasedataProp (only the members flydb calls).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A reference to several rows of a base-data entity. Its alias is the link table, which holds the owner's
 * primary key and, in the column of getRefIdProp(), one base-data id per row.
 */
public class MulBasedataProp extends DynamicProperty implements IBasedataField {
    private final int dbType;
    private final String baseEntityId;
    private final IDataEntityProperty refIdProp;

    public MulBasedataProp(String name, String linkTable, int dbType, String baseEntityId, IDataEntityProperty refIdProp) {
        super(name, linkTable);
        this.dbType = dbType;
        this.baseEntityId = baseEntityId;
        this.refIdProp = refIdProp;
    }

    public int getDbType() {
        return dbType;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public IDataEntityProperty getRefIdProp() {
        return refIdProp;
    }
}
