// Stands in for the host platform's class kd.bos.entity.property.FlexProp (only the members flydb calls).
package kd.bos.entity.property;

/**
 * A flexible (auxiliary) field; its value id is kept by a companion id property.
 */
public class FlexProp extends FieldProp {
    private final String refIdPropName;

    public FlexProp(String name, String alias, int dbType, String refIdPropName) {
        super(name, alias, dbType);
        this.refIdPropName = refIdPropName;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }
}
