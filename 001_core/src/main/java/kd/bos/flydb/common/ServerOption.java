/*
 * Server settings read through Configuration. A value missing from every layer falls back to the
 * default string here, which getInt or getBool parse on each read. The updateOnSession flag drives
 * ServerConfig.getUpdateOnSessionOptions, the list SET may change. The type decides the check
 * RedisConfiguration.set makes before it stores text.
 */
package kd.bos.flydb.common;

import kd.bos.flydb.common.config.Option;

/**
 * Server settings. The system value of each is the Java system property named by its key; the
 * ones marked updateOnSession may also be changed per session with SET.
 */
public enum ServerOption implements Option {

    /**
     * Left out of ServerConfig.getShowOptions, so SHOW VARIABLES never lists it.
     */
    ServiceKey("flydb.serviceKey", "flydb", String.class, false, "Name of this service"),
    /**
     * The default is read from java.io.tmpdir once, when the enum initialises; a later change of
     * that property does not move it.
     */
    DiskCachePath("flydb.diskCachePath", System.getProperty("java.io.tmpdir"), String.class, false, "Directory of the local result cache"),
    /**
     * FlyDBConstants.getKeyWithRegion appends its system value, so with the default a name "job"
     * becomes "job:default".
     */
    AlgoXRegion("flydb.algoxRegion", "default", String.class, false, "Region of the data-flow jobs and of the session registry"),
    AuthPlugin("flydb.authPlugin", "default", String.class, false, "Authentication plugin"),
    FetchSize("flydb.fetchSize", "1000", Integer.class, true, "Rows fetched per page"),
    QueryTimeout("flydb.queryTimeout", "300", Integer.class, true, "Query timeout in seconds"),
    /**
     * getBool uses Boolean.parseBoolean, so a stored value other than true (in any case) reads as
     * false; SET refuses anything but true or false.
     */
    EnableReadonlyFirst("flydb.enableReadonlyFirst", "true", Boolean.class, true, "Read from read-only databases first"),
    SessionTimeout("flydb.sessionTimeout", "1800", Integer.class, true, "Idle time in seconds after which a session is closed"),
    AlgoXOutputMaxLifeTime("flydb.algoxOutputMaxLifeTime", "2", Integer.class, true, "Hours a query result is kept"),
    SqlOptimizeInVariable("flydb.sqlOptimizeInVariable", "true", Boolean.class, true, "Rewrite IN lists by their size"),
    /**
     * With the defaults the three IN limits rise 5, 100, 10000, but each is read on its own, so
     * nothing here keeps that order when a session changes one.
     */
    SqlOptimizeInVariable2OrThreshold("flydb.sqlOptimizeInVariable2OrThreshold", "5", Integer.class, true, "IN lists shorter than this become OR chains"),
    SqlOptimizeInVariable2JoinThreshold("flydb.sqlOptimizeInVariable2JoinThreshold", "100", Integer.class, true, "IN lists longer than this become a join with a virtual table"),
    SqlOptimizeInVariableMaxSize("flydb.sqlOptimizeInVariableMaxSize", "10000", Integer.class, true, "Largest IN list accepted"),
    ForceSlaveDB("flydb.forceSlaveDB", "false", Boolean.class, true, "Require a read-only database for entity reads"),
    EnableShardingTableInput("flydb.enableShardingTableInput", "false", Boolean.class, true, "Read sharded entities across their shard tables"),
    EnableRBO("flydb.enableRBO", "false", Boolean.class, true, "Run the rule based optimizer");

    private final String key;
    private final String defaultValue;
    private final Class<?> type;
    /**
     * False for the first four constants, which SET refuses on a session; true for the other
     * twelve.
     */
    private final boolean updateOnSession;
    private final String desc;

    ServerOption(String key, String defaultValue, Class<?> type, boolean updateOnSession, String desc) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
        this.updateOnSession = updateOnSession;
        this.desc = desc;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String desc() {
        return desc;
    }

    @Override
    public String defaultValue() {
        return defaultValue;
    }

    @Override
    public Class<?> type() {
        return type;
    }

    public boolean isUpdateOnSession() {
        return updateOnSession;
    }
}
