// Stands in for the host platform's interface kd.bos.algo.CustomizedInput (a source of a data-flow job).
package kd.bos.algo;

import java.io.Serializable;
import java.util.Iterator;

public interface CustomizedInput extends Serializable {

    Iterator<Object[]> createIterator();

    void close();

    RowMeta getRowMeta();
}
