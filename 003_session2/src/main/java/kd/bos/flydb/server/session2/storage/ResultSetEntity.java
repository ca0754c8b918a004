/*
 * Stored record linking a result-set id to the statement, cursor and session it belongs to. Each
 * field has a getter and a setter.
 */
package kd.bos.flydb.server.session2.storage;

public class ResultSetEntity implements Entity {

    private String id;
    private String stmtId;
    private String cursorId;
    private String sessionId;

    /**
     * The no-argument constructor leaves every field null until the setters run.
     */
    public ResultSetEntity() {

    }

    /**
     * Arguments are taken in the order id, stmtId, cursorId, sessionId, so the statement id comes
     * before the cursor id.
     */
    public ResultSetEntity(String id, String stmtId, String cursorId, String sessionId) {
        this.id = id;
        this.stmtId = stmtId;
        this.cursorId = cursorId;
        this.sessionId = sessionId;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCursorId() {
        return cursorId;
    }

    public void setCursorId(String cursorId) {
        this.cursorId = cursorId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStmtId() {
        return stmtId;
    }

    public void setStmtId(String stmtId) {
        this.stmtId = stmtId;
    }
}
