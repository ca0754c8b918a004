/*
 * A plain bean with a no-argument constructor and setters beside the full constructor.
 * SessionManagerTest deletes one from the entity storage to model a session whose stored record is
 * gone.
 */
package kd.bos.flydb.server.session2.storage;

/**
 * Marks a session open or closed, keyed by the session id.
 */
public class SessionEntity implements Entity {

    private String id;
    private boolean closed;

    public SessionEntity() {
    }

    public SessionEntity(String id, boolean closed) {
        this.id = id;
        this.closed = closed;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }
}
