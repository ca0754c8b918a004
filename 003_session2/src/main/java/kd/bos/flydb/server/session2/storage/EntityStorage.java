/*
 * Saves Entity records, fetches them by id and class, and deletes them.
 */
package kd.bos.flydb.server.session2.storage;

public interface EntityStorage {

    void save(Entity entity);

    <T extends Entity> T get(String id, Class<T> entityClass);

    void delete(Entity entity);

}
