// Stands in for the host platform's interface kd.bos.algo.DataSet (rows read once, then closed).
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    @Override
    void close();
}
