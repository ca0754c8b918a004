/*
 * Lazily builds one JedisPool per process and wraps each borrowed connection; the Redis helpers
 * open one per operation inside try-with-resources.
 */
package kd.bos.flydb.common.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * A pooled Redis connection; close() gives it back to the pool. The address comes from the system
 * properties flydb.redis.host (default 127.0.0.1) and flydb.redis.port (default 6379).
 */
public class JedisClientResource implements AutoCloseable {

    private static volatile JedisPool pool;

    private final Jedis client;

    private JedisClientResource(Jedis client) {
        this.client = client;
    }

    public static JedisClientResource create() {
        return new JedisClientResource(getPool().getResource());
    }

    /**
     * Double-checked locking: the volatile field publishes the built pool to other threads, and
     * the inner null check stops two threads that both saw null from building two pools.
     */
    private static JedisPool getPool() {
        if (pool == null) {
            synchronized (JedisClientResource.class) {
                if (pool == null) {
                    JedisPoolConfig config = new JedisPoolConfig();
                    // At most 64 connections are out at once, so each create() must be paired with
                    // close().
                    config.setMaxTotal(64);
                    // Host and port are read only when the pool is built; a non-numeric port
                    // throws NumberFormatException from the first create().
                    pool = new JedisPool(config, System.getProperty("flydb.redis.host", "127.0.0.1"),
                            Integer.parseInt(System.getProperty("flydb.redis.port", "6379")));
                }
            }
        }
        return pool;
    }

    public Jedis getClient() {
        return client;
    }

    @Override
    public void close() {
        client.close();
    }
}
