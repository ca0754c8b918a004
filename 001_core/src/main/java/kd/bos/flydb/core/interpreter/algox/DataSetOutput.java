/*
 * An AlgoX output sink that appends every row it receives into a local data set cache. On close,
 * it records which cache entry holds the result under its own generated id.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.UUID;

import kd.bos.algo.CacheHint;
import kd.bos.algo.CustomizedOutput;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.algo.dataset.cache.DataSetCacheMeta;
import kd.bos.algo.dataset.cache.DataSetCacheSpi;
import kd.bos.algo.dataset.cache.DataSetCacheSpiFactory;

public class DataSetOutput implements CustomizedOutput {

    private final RowMeta rowMeta;

    private final String id;
    private final String cursorId;
    /**
     * Transient, so it is not serialized with the output. It is set only by open, which must run
     * before write or close.
     */
    private transient DataSetCacheSpi dataSetCacheSpi;

    public DataSetOutput(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
        this.id = UUID.randomUUID().toString().replaceAll("-", "");
        this.cursorId = "algox://" + id;
    }

    @Override
    public void open() {

        // Uses the cache implementation registered under the name local, and caches under this
        // output's id.
        this.dataSetCacheSpi = DataSetCacheSpiFactory.getSpi("local");

        CacheHint hint = new CacheHint();
        hint.setCacheId(id);

        dataSetCacheSpi.open(rowMeta, hint);
    }

    @Override
    public void write(Object[] row) {
        dataSetCacheSpi.append(new SettableArrayRow(rowMeta, row, false));
    }

    @Override
    public void close() {
        DataSetCacheMeta meta = dataSetCacheSpi.finish();
        // Stores this output's id against the cache meta id, so the finished cache entry can be
        // found from the id afterwards.
        OutputIdMap.put(id, meta.getId());
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean isSingleParallel() {
        return true;
    }

    public String getId() {
        return id;
    }

    public String getCursorId() {
        return cursorId;
    }
}
