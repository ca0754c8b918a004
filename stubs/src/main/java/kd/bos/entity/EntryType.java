// Stands in for the host platform's class kd.bos.entity.EntryType.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The row type of an entry (or sub-entry): its own table, whose rows point at the owner's primary key.
 */
public class EntryType extends DynamicObjectType {

    public EntryType(String name, String alias, String dbRouteKey, IDataEntityType parent) {
        super(name, alias, dbRouteKey, parent);
    }
}
