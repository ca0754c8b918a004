// Stands in for the host platform's interface kd.bos.algo.CustomizedOutput (the sink of a data-flow job).
package kd.bos.algo;

import java.io.Serializable;

/**
 * On commit the job calls open once, write once per row, then close.
 */
public interface CustomizedOutput extends Serializable {

    void open();

    void write(Object[] row);

    void close();

    RowMeta getRowMeta();

    boolean isSingleParallel();
}
