// Stands in for the host platform's class kd.bos.entity.property.BasedataProp (only the members flydb calls).
package kd.bos.entity.property;

/**
 * A reference to one row of a base-data entity; the column holds its id, which is also exposed by a companion
 * id property (getRefIdPropName).
 */
public class BasedataProp extends FieldProp implements IBasedataField {
    private final String baseEntityId;
    private final String refIdPropName;

    public BasedataProp(String name, String alias, int dbType, String baseEntityId, String refIdPropName) {
        super(name, alias, dbType);
        this.baseEntityId = baseEntityId;
        this.refIdPropName = refIdPropName;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }
}
