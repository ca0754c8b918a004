// Stands in for the host platform's interface kd.bos.algo.dataset.cache.DataSetCacheSpi (a store of result rows).
package kd.bos.algo.dataset.cache;

import java.util.List;

import kd.bos.algo.CacheHint;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Written once (open, append..., finish) and then read by id from any instance.
 */
public interface DataSetCacheSpi {

    void open(RowMeta rowMeta, CacheHint hint);

    void append(Row row);

    DataSetCacheMeta finish();

    /**
     * The meta of a finished cache, or null if there is none with this id.
     */
    DataSetCacheMeta getMeta(String id);

    /**
     * Rows [offset, offset + limit) of the cache.
     */
    List<Row> getList(DataSetCacheMeta meta, int offset, int limit);

    void delete(String id);
}
