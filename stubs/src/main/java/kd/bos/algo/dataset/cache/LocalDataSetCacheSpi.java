// Stands in for the host platform's "local" result cache behind kd.bos.algo.dataset.cache.DataSetCacheSpi.
package kd.bos.algo.dataset.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.CacheHint;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Finished caches live in one process-wide map by cache id; the write state belongs to the
 * instance, so a writer and later readers may be different instances on different threads.
 */
class LocalDataSetCacheSpi implements DataSetCacheSpi {

    private static final Map<String, Stored> STORE = new ConcurrentHashMap<>();

    private String id;

    private RowMeta rowMeta;

    private List<Row> rows;

    @Override
    public void open(RowMeta rowMeta, CacheHint hint) {
        this.id = hint != null && hint.getCacheId() != null ? hint.getCacheId() : UUID.randomUUID().toString().replace("-", "");
        this.rowMeta = rowMeta;
        this.rows = new ArrayList<>();
    }

    @Override
    public void append(Row row) {
        if (rows == null) {
            throw new IllegalStateException("cache is not open");
        }
        rows.add(row);
    }

    @Override
    public DataSetCacheMeta finish() {
        if (rows == null) {
            throw new IllegalStateException("cache is not open");
        }
        DataSetCacheMeta meta = new DataSetCacheMeta(id, rowMeta, rows.size());
        STORE.put(id, new Stored(meta, Collections.unmodifiableList(rows)));
        rows = null;
        return meta;
    }

    @Override
    public DataSetCacheMeta getMeta(String id) {
        Stored stored = STORE.get(id);
        return stored == null ? null : stored.meta;
    }

    @Override
    public List<Row> getList(DataSetCacheMeta meta, int offset, int limit) {
        Stored stored = STORE.get(meta.getId());
        if (stored == null) {
            throw new IllegalStateException("no data set cache " + meta.getId());
        }
        int size = stored.rows.size();
        int from = Math.min(Math.max(offset, 0), size);
        int to = limit < 0 ? size : (int) Math.min((long) from + limit, size);
        return new ArrayList<>(stored.rows.subList(from, to));
    }

    @Override
    public void delete(String id) {
        STORE.remove(id);
    }

    private static final class Stored {
        final DataSetCacheMeta meta;
        final List<Row> rows;

        Stored(DataSetCacheMeta meta, List<Row> rows) {
            this.meta = meta;
            this.rows = rows;
        }
    }
}
