// Stands in for the host platform's class kd.bos.entity.property.ItemClassTypeProp.
package kd.bos.entity.property;

/**
 * The field that names the base-data type of an ItemClassProp.
 */
public class ItemClassTypeProp extends FieldProp {

    public ItemClassTypeProp(String name, String alias, int dbType) {
        super(name, alias, dbType);
    }
}
