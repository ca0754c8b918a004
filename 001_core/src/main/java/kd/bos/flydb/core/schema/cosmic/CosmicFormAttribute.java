/*
 * FormAttribute backed by an entity type, deciding bill-form status from that type's runtime
 * class.
 */
package kd.bos.flydb.core.schema.cosmic;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.flydb.core.schema.FormAttribute;

public class CosmicFormAttribute implements FormAttribute {

    private static final long serialVersionUID = -4823239884403029152L;

    private IDataEntityType entityType;

    public CosmicFormAttribute() {

    }

    public CosmicFormAttribute(IDataEntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * Passes only when the runtime class is exactly BillEntityType: instanceof admits the class
     * and its subclasses, and isAssignableFrom admits it and its supertypes. Subclasses and a null
     * entity type give false.
     */
    @Override
    public boolean isBillForm() {
        return entityType instanceof BillEntityType
                && entityType.getClass().isAssignableFrom(BillEntityType.class);
    }

    public IDataEntityType getEntityType() {
        return entityType;
    }
}
