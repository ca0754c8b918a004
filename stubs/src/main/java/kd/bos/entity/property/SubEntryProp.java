// Stands in for the host platform's class kd.bos.entity.property.SubEntryProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * The collection of sub-entry rows of an entry row.
 */
public class SubEntryProp extends EntryProp {

    public SubEntryProp(String name, String alias, IDataEntityType itemType) {
        super(name, alias, itemType);
    }
}
