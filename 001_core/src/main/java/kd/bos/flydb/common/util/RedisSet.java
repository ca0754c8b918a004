/*
 * Works like RedisMap but on a Redis set: each call borrows a pooled connection for one command
 * and nothing is cached locally, so membership is shared across nodes.
 */
package kd.bos.flydb.common.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A Redis set of strings under the key of (prefix, id).
 */
public class RedisSet {

    private final String key;

    public RedisSet(String prefix, String id) {
        this.key = RedisKeyFormat.getStringKey(prefix, id);
    }

    /**
     * Adding a member already present leaves the set unchanged, since Redis sets hold no
     * duplicates.
     */
    public void add(String member) {
        try (JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().sadd(key, member);
        }
    }

    public void remove(String member) {
        try (JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().srem(key, member);
        }
    }

    /**
     * A copy: changing the set while iterating the result is safe.
     */
    public Set<String> list() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            return new HashSet<>(resource.getClient().smembers(key));
        }
    }

    public boolean exist(String member) {
        try (JedisClientResource resource = JedisClientResource.create()) {
            return resource.getClient().sismember(key, member);
        }
    }

    /**
     * Deletes the whole key; a later add starts a new empty set under the same key.
     */
    public void release() {
        try (JedisClientResource resource = JedisClientResource.create()) {
            resource.getClient().del(key);
        }
    }
}
