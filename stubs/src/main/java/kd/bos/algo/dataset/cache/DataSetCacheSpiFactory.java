// Stands in for the host platform's class kd.bos.algo.dataset.cache.DataSetCacheSpiFactory.
package kd.bos.algo.dataset.cache;

public final class DataSetCacheSpiFactory {

    private DataSetCacheSpiFactory() {
    }

    /**
     * A fresh writer/reader for the given kind; only "local" (kept in this process's memory) exists.
     */
    public static DataSetCacheSpi getSpi(String type) {
        if ("local".equals(type)) {
            return new LocalDataSetCacheSpi();
        }
        throw new IllegalArgumentException("unknown data set cache type: " + type);
    }
}
