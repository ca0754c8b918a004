package kd.bos.flydb.server;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.schema.metadata.SessionInfo;
import kd.bos.flydb.core.schema.metadata.SessionInfoProvider;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.SessionStateEntity;
import kd.bos.flydb.server.session2.storage.redis.RedisEntityStorage;
import kd.bos.flydb.server.session2.storage.redis.SessionManagerStorageImpl;

/**
 * Lists the registered sessions with their recorded state, for SHOW SESSIONS. Loaded by name from
 * the engine, so it reads the shared Redis storages itself.
 */
public class SessionInfoProviderImpl implements SessionInfoProvider {

    /**
     * Each instance opens its own storage handle.
     */
    private final EntityStorage entityStorage = new RedisEntityStorage();

    @Override
    public List<SessionInfo> list() {
        List<SessionInfo> infos = new ArrayList<>();
        // Ids come from the session manager storage, and state from the entity storage.
        for (String id : new SessionManagerStorageImpl().list()) {
            SessionInfo info = get(id);
            // A session that is listed but has no state recorded is left out.
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    /**
     * The session with this id, or null when it has no state recorded (not yet, or no longer).
     */
    @Override
    public SessionInfo get(String sessionId) {
        SessionStateEntity state = entityStorage.get(sessionId, SessionStateEntity.class);
        if (state == null) {
            return null;
        }
        // Field-by-field copy. The state's username becomes userName.
        SessionInfo info = new SessionInfo();
        info.setId(state.getId());
        info.setUserName(state.getUsername());
        info.setDatabase(state.getDatabase());
        info.setSchema(state.getSchema());
        info.setClientInfo(state.getClientInfo());
        info.setClientType(state.getClientType());
        info.setCommand(state.getCommand());
        info.setStartTime(state.getStartTime());
        info.setState(state.getState());
        info.setInfo(state.getInfo());
        return info;
    }
}
