// Stands in for the host platform's class kd.bos.algo.dataset.cache.DataSetCacheMeta (what a finished result cache holds).
package kd.bos.algo.dataset.cache;

import java.io.Serializable;

import kd.bos.algo.RowMeta;

public class DataSetCacheMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final RowMeta rowMeta;

    private final long rowCount;

    public DataSetCacheMeta(String id, RowMeta rowMeta, long rowCount) {
        this.id = id;
        this.rowMeta = rowMeta;
        this.rowCount = rowCount;
    }

    public String getId() {
        return id;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public long getRowCount() {
        return rowCount;
    }
}
