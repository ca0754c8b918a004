// Stands in for the host platform's class kd.bos.db.datasource.DBConfig (only the members flydb calls).
package kd.bos.db.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source of a route. This stand-in has the read-write one, and a read-only copy when the setting
 * db.slave.loadFactor is given (its load factor; 0 takes the copy out of use).
 */
public class DBConfig {
    public static final String SLAVE_LOAD_FACTOR = "db.slave.loadFactor";

    private final boolean readOnly;
    private final int loadFactor;

    private DBConfig(boolean readOnly, int loadFactor) {
        this.readOnly = readOnly;
        this.loadFactor = loadFactor;
    }

    public static List<DBConfig> loadFromDataCenter(String tenantId, String routeKey, String accountId, boolean includeSlave) {
        List<DBConfig> configs = new ArrayList<>(2);
        configs.add(new DBConfig(false, 1));
        String slave = System.getProperty(SLAVE_LOAD_FACTOR);
        if (includeSlave && slave != null) {
            configs.add(new DBConfig(true, Integer.parseInt(slave.trim())));
        }
        return configs;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public int getLoadFactor() {
        return loadFactor;
    }
}
