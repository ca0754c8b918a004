// Stands in for the host platform's class kd.bos.algox.FilterFunction (keeps the rows it accepts).
package kd.bos.algox;

import java.io.Serializable;

public abstract class FilterFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract boolean test(RowX row);
}
