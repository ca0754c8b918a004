// Stands in for the host platform's class kd.bos.entity.property.ItemClassProp (only the members flydb calls).
package kd.bos.entity.property;

/**
 * A reference whose base-data type is chosen per row; its id is kept by a companion id property.
 */
public class ItemClassProp extends FieldProp {
    private final String refIdPropName;

    public ItemClassProp(String name, String alias, int dbType, String refIdPropName) {
        super(name, alias, dbType);
        this.refIdPropName = refIdPropName;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }
}
