/*
 * Stores entities in Redis as bytes serialized with the "hessian" serializer, under a key built
 * from the entity's runtime class name and its id. Each of save, get and delete opens its own
 * JedisClientResource in try-with-resources, so the resource is closed after every call.
 */
package kd.bos.flydb.server.session2.storage.redis;

import java.io.IOException;
import java.util.Objects;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.flydb.common.util.JedisClientResource;
import kd.bos.flydb.common.util.RedisKeyFormat;
import kd.bos.flydb.server.serialize.Serialize;
import kd.bos.flydb.server.serialize.SerializeManager;
import kd.bos.flydb.server.session2.storage.Entity;
import kd.bos.flydb.server.session2.storage.EntityStorage;

public class RedisEntityStorage implements EntityStorage {
	private static final Serialize SERIALIZE = new SerializeManager("hessian", 4096);

	/**
	 * Keys combine class name and id, so get must receive the same concrete class that save took
	 * from instance.getClass().
	 */
	protected byte[] getBeanKey(Class<?> entityClass, String id) {
		return RedisKeyFormat.getKey(entityClass.getName(), id);
	}

	@Override
	public void save(Entity instance) {
		Objects.requireNonNull(instance, "Entity must not be null");
		Objects.requireNonNull(instance.getId(), "Entity id must not be null");

		byte[] key = getBeanKey(instance.getClass(), instance.getId());
		try (JedisClientResource resource = JedisClientResource.create()) {
			resource.getClient().set(key, SERIALIZE.write(instance));
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.bOS, "Create error, msg: " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Entity> T get(String id, Class<T> entityClass) {
		Objects.requireNonNull(id, "id require none null value");

		byte[] key = getBeanKey(entityClass, id);
		try (JedisClientResource resource = JedisClientResource.create()) {
			// A missing key yields null instead of reading and deserializing a value.
			if (!resource.getClient().exists(key)) {
				return null;
			}

			return (T) SERIALIZE.read(resource.getClient().get(key));
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.bOS, "get error, msg: " + e.getMessage());
		}
	}

	@Override
	public void delete(Entity entity) {
		// A null entity is silently ignored, unlike save and get, which reject null input.
		if (entity == null) {
			return;
		}

		byte[] key = getBeanKey(entity.getClass(), entity.getId());

		try (JedisClientResource resource = JedisClientResource.create()) {
			// Deleting an absent key is a no-op.
			if (!resource.getClient().exists(key)) {
				return;
			}

			resource.getClient().del(key);
		}
	}
}
