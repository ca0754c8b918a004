// Stands in for the host platform's class kd.bos.dataentity.metadata.IDataEntityProperty (only the members flydb calls).
package kd.bos.dataentity.metadata;

/**
 * A property of an entity type.
 */
public interface IDataEntityProperty {

    String getName();

    /**
     * The column (or, for some kinds, the table) that stores the property.
     */
    String getAlias();

    /**
     * May be null.
     */
    DisplayName getDisplayName();

    /**
     * The type that holds this property.
     */
    IDataEntityType getParent();

    /**
     * Non-empty when the column lives in the split table {@code <main table>_<group>}.
     */
    String getTableGroup();
}
