/*
 * A mutable bean of ten values describing one session, with a no-argument constructor, setters,
 * and a constructor taking every value in field order. In SessionManagerTest a SHOW SESSIONS row
 * carries the session id in column 0, the schema in column 3 and the client type in column 5, the
 * same relative order as id, schema and clientType here.
 */
package kd.bos.flydb.server.session2.storage;

/**
 * What a session is doing, as SHOW SESSIONS lists it; keyed by the session id.
 */
public class SessionStateEntity implements Entity {

    private String id;
    private String username;
    private String database;
    /**
     * SessionManagerTest expects getSchema to return the schema named by a USE statement run in
     * the session, not the one it opened on.
     */
    private String schema;
    private String clientInfo;
    /**
     * Stored as text; the tests compare it with ClientType.JDBC_CLIENT.name(), so it holds the
     * enum constant's name.
     */
    private String clientType;
    /**
     * The command, state and info fields line up by name with the three text parameters of
     * Session.updateSessionState(long, String, String, String).
     */
    private String command;
    /**
     * Epoch milliseconds of the event that last changed this state.
     */
    private long startTime;
    private String state;
    private String info;

    public SessionStateEntity() {
    }

    /**
     * Takes every field in declaration order, so adding a field means changing this signature and
     * its callers together.
     */
    public SessionStateEntity(String id, String username, String database, String schema, String clientInfo,
                              String clientType, String command, long startTime, String state, String info) {
        this.id = id;
        this.username = username;
        this.database = database;
        this.schema = schema;
        this.clientInfo = clientInfo;
        this.clientType = clientType;
        this.command = command;
        this.startTime = startTime;
        this.state = state;
        this.info = info;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
