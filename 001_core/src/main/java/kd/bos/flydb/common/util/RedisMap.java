/*
 * Every call borrows a pooled connection and issues one hash command, with no local copy. A value
 * written on one node is therefore read back on any other, and release deletes the whole hash.
 */
package kd.bos.flydb.common.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A Redis hash of strings under the key of (prefix, id).
 */
public class RedisMap {

    private final String key;

    public RedisMap(String prefix, String id) {
        this.key = RedisKeyFormat.getStringKey(prefix, id);
    }

    public void put(String field, String value) {
        try (JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().hset(key, field, value);
        }
    }

    /**
     * Null when the field is absent; RedisConfiguration relies on that to fall back to the next
     * layer.
     */
    public String get(String field) {
        try (JedisClientResource resource = JedisClientResource.create()) {
            return resource.getClient().hget(key, field);
        }
    }

    public void remove(String field) {
        try (JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().hdel(key, field);
        }
    }

    /**
     * Copied into a HashSet, so the caller may change the result freely.
     */
    public Set<String> keys() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            return new HashSet<>(resource.getClient().hkeys(key));
        }
    }

    public void release() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().del(key);
        }
    }
}
