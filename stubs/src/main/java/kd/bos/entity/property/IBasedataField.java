// Stands in for the host platform's interface kd.bos.entity.property.IBasedataField (only the members flydb calls).
package kd.bos.entity.property;

/**
 * A field referring to rows of a base-data entity.
 */
public interface IBasedataField {

    String getBaseEntityId();
}
