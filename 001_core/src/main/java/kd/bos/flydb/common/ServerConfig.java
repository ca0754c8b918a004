package kd.bos.flydb.common;

import java.util.Arrays;

import kd.bos.flydb.common.config.ABCConfiguration;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.Option;
import kd.bos.flydb.common.config.RedisConfiguration;

/**
 * The three scopes of settings: system (Java system properties named by the option keys), session
 * and statement (both kept in Redis). The layered configurations answer from the narrowest scope
 * that holds a value, else the option's default.
 */
public final class ServerConfig {

    /**
     * Reads the system property on every call, so a property changed at runtime is seen at once;
     * an unset one gives null, leaving the option's default.
     */
    private static final Configuration SYSTEM = option -> System.getProperty(option.key());

    private ServerConfig() {
    }

    public static Configuration getSysConfiguration() {
        return SYSTEM;
    }

    public static RedisConfiguration getSessionConfiguration(String sessionId) {
        // A new object per call, but every object built with the same id reads and writes the same
        // Redis hash.
        return new RedisConfiguration(sessionId);
    }

    public static RedisConfiguration getStatementConfiguration(String sessionId, String stmtId) {
        // The '#' keeps a statement's hash apart from its session's: session "s1" and statement
        // "7" give the id "s1#7".
        return new RedisConfiguration(sessionId + '#' + stmtId);
    }

    public static Configuration getSessionABCConfiguration(String sessionId) {
        return new ABCConfiguration(getSessionConfiguration(sessionId), SYSTEM);
    }

    public static Configuration getStatementABCConfiguration(String sessionId, String stmtId) {
        // Order matters: statement values override session values, which override system
        // properties.
        return new ABCConfiguration(getStatementConfiguration(sessionId, stmtId), getSessionConfiguration(sessionId), SYSTEM);
    }

    /**
     * The rows of SHOW VARIABLES: every server option but the service key.
     */
    public static Option[] getShowOptions() {
        return Arrays.stream(ServerOption.values()).filter(o -> o != ServerOption.ServiceKey).toArray(Option[]::new);
    }

    /**
     * The options SET may change on a session.
     */
    public static Option[] getUpdateOnSessionOptions() {
        return Arrays.stream(ServerOption.values()).filter(ServerOption::isUpdateOnSession).toArray(Option[]::new);
    }
}
