// Stands in for the host platform's class kd.bos.entity.BillEntityType.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type of a bill (document) entity.
 */
public class BillEntityType extends DynamicObjectType {

    public BillEntityType(String name, String alias, String dbRouteKey) {
        super(name, alias, dbRouteKey, null);
    }
}
