/*
 * Holds a storage choice that defaults to RedisEntityStorage. setStorage replaces it, and build
 * returns that same instance on every call.
 */
package kd.bos.flydb.server.session2.storage;

import kd.bos.flydb.server.session2.storage.redis.RedisEntityStorage;

public class EntityStorageBuilder {

    private EntityStorage storage = new RedisEntityStorage();

    public void setStorage(EntityStorage storage) {
        this.storage = storage;
    }

    public EntityStorage build() {
        return storage;
    }
}
