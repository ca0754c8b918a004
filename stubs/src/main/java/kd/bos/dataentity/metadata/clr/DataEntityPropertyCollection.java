// Stands in for the host platform's class kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection (only the members flydb calls).
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The properties of a type in declaration order, which is the column order.
 */
public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public void add(IDataEntityProperty property) {
        properties.add(property);
    }

    /**
     * Null when no property has that name.
     */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return Collections.unmodifiableList(properties).iterator();
    }
}
