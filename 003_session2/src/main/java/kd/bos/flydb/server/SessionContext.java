/*
 * Holds the login values a server reads from a connect packet: account, tenant, numeric user id,
 * database and schema. FlyDBServer hands them to the session manager when it opens a session.
 */
package kd.bos.flydb.server;

/**
 * Who opens a session and where: the login values a client sends when it connects.
 */
public class SessionContext {

    private final String accountId;
    private final String tenantId;
    private final long userId;
    /**
     * Never null when built by FlyDBServer, which substitutes cosmic_db when the connect packet
     * names no database.
     */
    private final String database;
    private final String schema;

    public SessionContext(String accountId, String tenantId, long userId, String database, String schema) {
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.userId = userId;
        this.database = database;
        this.schema = schema;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public long getUserId() {
        return userId;
    }

    public String getDatabase() {
        return database;
    }

    public String getSchema() {
        return schema;
    }
}
