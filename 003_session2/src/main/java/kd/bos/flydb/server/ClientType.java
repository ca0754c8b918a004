package kd.bos.flydb.server;

/**
 * Where a session is opened from; its name is recorded in the session state.
 */
public enum ClientType {
    /**
     * The only client type. FlyDBServer opens every socket session with it.
     */
    JDBC_CLIENT
}
