// Stands in for the host platform's class kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * The per-locale collection of a type's multi-language values; not a column of its own.
 */
public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name, String alias) {
        super(name, alias);
    }
}
