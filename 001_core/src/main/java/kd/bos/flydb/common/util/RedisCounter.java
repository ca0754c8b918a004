package kd.bos.flydb.common.util;

/**
 * An atomic counter shared by every node, kept in Redis under the key of (prefix, id).
 */
public class RedisCounter {

    private final String key;

    public RedisCounter(String prefix, String id) {
        this.key = RedisKeyFormat.getStringKey(prefix, id);
    }

    public long incrementAndGet() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            // INCR is atomic on the server; a missing key counts from 0, so the first call returns
            // 1.
            return resource.getClient().incr(key);
        }
    }

    public long decrementAndGet() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            return resource.getClient().decr(key);
        }
    }

    public void release() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            // Deleting the key resets the counter: the next increment returns 1 again.
            resource.getClient().del(key);
        }
    }
}
