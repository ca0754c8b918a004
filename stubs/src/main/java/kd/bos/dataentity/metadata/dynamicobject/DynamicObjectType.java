// Stands in for the host platform's common base of entity types (package kd.bos.dataentity.metadata.dynamicobject).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * An entity type with its properties, primary key, main table and database route.
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final String alias;
    private final String dbRouteKey;
    private final IDataEntityType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private ISimpleProperty primaryKey;

    public DynamicObjectType(String name, String alias, String dbRouteKey, IDataEntityType parent) {
        this.name = name;
        this.alias = alias;
        this.dbRouteKey = dbRouteKey;
        this.parent = parent;
    }

    /**
     * Adds a property owned by this type.
     */
    public void addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public String getDBRouteKey() {
        return dbRouteKey;
    }
}
