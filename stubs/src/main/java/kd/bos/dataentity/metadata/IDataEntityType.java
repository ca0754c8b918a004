// Stands in for the host platform's class kd.bos.dataentity.metadata.IDataEntityType (only the members flydb calls).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * An entity type: a named set of properties stored in a main table (the alias).
 */
public interface IDataEntityType {

    String getName();

    /**
     * The physical main table.
     */
    String getAlias();

    /**
     * The owning type of an entry; null for a top-level entity.
     */
    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    String getDBRouteKey();
}
