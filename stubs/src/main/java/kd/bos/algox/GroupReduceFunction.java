// Stands in for the host platform's class kd.bos.algox.GroupReduceFunction (one call per group of rows).
package kd.bos.algox;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public abstract class GroupReduceFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void reduce(Iterable<RowX> rows, Collector out);

    public abstract RowMeta getResultRowMeta();
}
