/*
 * A bean pairing a statement id, which getId returns as its Entity key, with the id of the owning
 * session. Both stay null when the no-argument constructor is used until they are set.
 */
package kd.bos.flydb.server.session2.storage;

/**
 * Links a statement id to its session.
 */
public class StatementEntity implements Entity {

    private String id;
    private String sessionId;

    public StatementEntity() {
    }

    public StatementEntity(String id, String sessionId) {
        this.id = id;
        this.sessionId = sessionId;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
