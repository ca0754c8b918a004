/*
 * Tracks registered session ids in one shared Redis set, with every method delegating directly to
 * a static RedisSet.
 */
package kd.bos.flydb.server.session2.storage.redis;

import java.util.Set;

import kd.bos.flydb.common.FlyDBConstants;
import kd.bos.flydb.common.util.RedisSet;
import kd.bos.flydb.server.session2.storage.SessionManagerStorage;

public class SessionManagerStorageImpl implements SessionManagerStorage {
	/**
	 * The key is resolved once at class load, so its region stays fixed for the life of the class.
	 */
	private static final String key = FlyDBConstants.getKeyWithRegion("FLYDB_SESSIONS");
	private static final RedisSet storage = new RedisSet(SessionManagerStorageImpl.class.getName(), key);

	@Override
	public void register(String id) {
		storage.add(id);
	}

	@Override
	public Set<String> list() {
		return storage.list();
	}

	@Override
	public void unregister(String id) {
		storage.remove(id);
	}

	@Override
	public boolean exist(String id) {
		return storage.exist(id);
	}
}
