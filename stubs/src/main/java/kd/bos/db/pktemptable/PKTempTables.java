// Stands in for the host platform's class kd.bos.db.pktemptable.PKTempTables (only the members flydb calls).
package kd.bos.db.pktemptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.DBRoute;
import kd.bos.db.HostDatabase;

/**
 * Creates H2 global temporary tables (visible to every connection of the database) to hold long key lists.
 */
public class PKTempTables {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /**
     * Both factories here ignore the route and make the table in the one H2 database, while the
     * platform's PKTempTables creates it in the database of the route it is given.
     */
    public static PKTempTable createPKLong(DBRoute route) {
        return create("BIGINT");
    }

    public static PKTempTable createPKBigString(DBRoute route) {
        return create("VARCHAR(1000)");
    }

    private static PKTempTable create(String columnType) {
        String name = "tmp_pk_" + SEQUENCE.incrementAndGet();
        execute("CREATE GLOBAL TEMPORARY TABLE " + name + " (FID " + columnType + ")");
        return new H2TempTable(name);
    }

    private static void execute(String sql) {
        try (Connection connection = HostDatabase.getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static final class H2TempTable implements PKTempTable {
        private final String name;
        private boolean closed;

        H2TempTable(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void insert(Collection<?> values) {
            try (Connection connection = HostDatabase.getConnection();
                 PreparedStatement statement = connection.prepareStatement("INSERT INTO " + name + " (FID) VALUES (?)")) {
                for (Object value : values) {
                    statement.setObject(1, value);
                    statement.addBatch();
                }
                statement.executeBatch();
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public void close() {
            if (!closed) {
                closed = true;
                execute("DROP TABLE IF EXISTS " + name);
            }
        }
    }
}
