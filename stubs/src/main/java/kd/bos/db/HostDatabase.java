// Part of the stand-in for the host platform's database (used by the stand-ins of kd.bos.db.DB and PKTempTables).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.db.splittingread.ThreadReadWriteContext;

/**
 * One named in-memory H2 database, kept open for the life of the JVM and filled on first use by the class path
 * SQL scripts of the setting db.init.scripts (comma-separated, run in order; missing ones are skipped).
 */
public final class HostDatabase {
    public static final String URL = "jdbc:h2:mem:kd_host_db;DB_CLOSE_DELAY=-1";
    public static final String INIT_SCRIPTS = "db.init.scripts";
    public static final String DEFAULT_INIT_SCRIPTS = "flydb-manager.sql,sample-data.sql,sample-manager-data.sql";

    private static volatile boolean initialized;

    private HostDatabase() {
    }

    /**
     * A new connection, read-only inside a thread read context. The first call creates the database.
     */
    public static Connection getConnection() throws SQLException {
        if (!initialized) {
            initialize();
        }
        Connection connection = DriverManager.getConnection(URL);
        connection.setReadOnly(ThreadReadWriteContext.isThreadRead());
        return connection;
    }

    private static synchronized void initialize() throws SQLException {
        if (initialized) {
            return;
        }
        try (Connection connection = DriverManager.getConnection(URL);
             Statement statement = connection.createStatement()) {
            for (String script : System.getProperty(INIT_SCRIPTS, DEFAULT_INIT_SCRIPTS).split(",")) {
                script = script.trim();
                if (!script.isEmpty() && HostDatabase.class.getClassLoader().getResource(script) != null) {
                    statement.execute("RUNSCRIPT FROM 'classpath:/" + script + "' CHARSET 'UTF-8'");
                }
            }
        }
        initialized = true;
    }
}
