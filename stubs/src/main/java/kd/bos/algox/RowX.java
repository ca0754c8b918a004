// Stands in for the host platform's class kd.bos.algox.RowX (a row flowing through a job).
package kd.bos.algox;

import java.io.Serializable;

public class RowX implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] values;

    public RowX(Object[] values) {
        this.values = values;
    }

    /**
     * The values in field order (the row's own array).
     */
    public Object[] values() {
        return values;
    }

    public Object get(int index) {
        return values[index];
    }
}
