/*
 * Per-session record, keyed by session id, holding a timestamp in epoch milliseconds.
 * SessionManagerImpl sets it at open, and a session expires once this timestamp plus its timeout
 * has passed.
 */
package kd.bos.flydb.server.session2.storage;

public class SessionTimeoutEntity implements Entity{

    private String id;
    private long lastUpdateTimestamp;

    public SessionTimeoutEntity() {
    }

    public SessionTimeoutEntity(String id, long lastUpdateTimestamp) {
        this.id = id;
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    @Override
    public String getId() {
        return id;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }
}
