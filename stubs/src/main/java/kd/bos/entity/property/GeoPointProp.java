// Stands in for the host platform's class kd.bos.entity.property.GeoPointProp.
package kd.bos.entity.property;

/**
 * A geographic point field.
 */
public class GeoPointProp extends FieldProp {

    public GeoPointProp(String name, String alias, int dbType) {
        super(name, alias, dbType);
    }
}
