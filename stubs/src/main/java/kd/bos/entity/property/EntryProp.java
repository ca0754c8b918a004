// Stands in for the host platform's class kd.bos.entity.property.EntryProp (only the members flydb reads).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * The collection of entry rows of an entity; the rows are of type {@link #_collectionItemPropertyType}.
 */
public class EntryProp extends DynamicProperty {

    public IDataEntityType _collectionItemPropertyType;

    public EntryProp(String name, String alias, IDataEntityType itemType) {
        super(name, alias);
        this._collectionItemPropertyType = itemType;
    }
}
