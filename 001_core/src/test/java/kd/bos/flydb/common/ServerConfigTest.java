/*
 * Tests the layered configuration ServerConfig hands out per session and per statement. Values
 * written to a session reach a statement's combined view, a statement value overrides the session
 * value, and unset options fall back to their defaults. It also checks that SET and direct set
 * refuse mistyped values, and that Options finds options by key. Each test instance uses fresh
 * random ids and releases both layers afterwards.
 */
package kd.bos.flydb.common;

import java.util.Properties;
import java.util.UUID;

import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.Options;
import kd.bos.flydb.common.config.RedisConfiguration;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.Core;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Against the Redis on 127.0.0.1:6379.
 */
public class ServerConfigTest {

    /**
     * Random ids keep tests apart in the shared Redis.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private final String stmtId = UUID.randomUUID().toString();

    @AfterEach
    public void release() {
        // Runs even when a test fails, so no layer outlives its test.
        ServerConfig.getStatementConfiguration(sessionId, stmtId).release();
        ServerConfig.getSessionConfiguration(sessionId).release();
    }

    @Test
    public void sessionValuesReachTheStatementLayersAndUnsetOptionsFallBackToDefaults() {
        // written as the session manager does when a session opens
        RedisConfiguration session = new RedisConfiguration(sessionId);
        session.setString(SessionContextOption.Schema, "demo");
        session.setLong(SessionContextOption.UserId, 42L);
        // Copies SessionTimeout from the system configuration into the session layer; the
        // statement view below then reads 1800.
        session.copyOption(ServerOption.SessionTimeout, ServerConfig.getSysConfiguration());
        // SET through the engine writes the session layer
        Core.execute(sessionId, null, 42L, new Properties(), "SET 'flydb.queryTimeout' = '7'", null);

        // A combined read view over the statement and session layers. It reads live, so writes
        // made after it was obtained show through the same object.
        Configuration statement = ServerConfig.getStatementABCConfiguration(sessionId, stmtId);
        assertEquals("demo", statement.getString(SessionContextOption.Schema));
        assertEquals(42L, statement.getLong(SessionContextOption.UserId));
        assertEquals(7, statement.getInt(ServerOption.QueryTimeout));
        assertEquals(1800, statement.getInt(ServerOption.SessionTimeout));
        // Options never set read their defaults: EnableRBO is false, and getAsString renders an
        // unset AccountId as an empty string.
        assertEquals(false, statement.getBool(ServerOption.EnableRBO));
        assertEquals("", statement.getAsString(SessionContextOption.AccountId));

        // the statement layer wins over the session layer; a null value falls through again
        ServerConfig.getStatementConfiguration(sessionId, stmtId).set(ServerOption.QueryTimeout, "9");
        assertEquals(9, statement.getInt(ServerOption.QueryTimeout));
        assertEquals(7, ServerConfig.getSessionABCConfiguration(sessionId).getInt(ServerOption.QueryTimeout));
        // Setting null clears the statement value instead of storing one, so the session's 7 shows
        // again.
        ServerConfig.getStatementConfiguration(sessionId, stmtId).setString(ServerOption.QueryTimeout, null);
        assertEquals(7, statement.getInt(ServerOption.QueryTimeout));

        // With the session layer gone, Schema reads null and QueryTimeout drops to its default of
        // 300.
        ServerConfig.getSessionConfiguration(sessionId).release();
        assertNull(statement.getString(SessionContextOption.Schema));
        assertEquals(300, statement.getInt(ServerOption.QueryTimeout));
    }

    @Test
    public void setRefusesValuesOfTheWrongType() {
        // 'soon' is no integer, so SET fails with SetVariableErrorValueError.
        CoreException e = assertThrows(CoreException.class,
                () -> Core.execute(sessionId, null, 42L, new Properties(), "SET 'flydb.queryTimeout' = 'soon'", null));
        assertEquals(ErrorCode.SetVariableErrorValueError, e.getErrorCode());
        RedisConfiguration session = ServerConfig.getSessionConfiguration(sessionId);
        // A direct set checks the type too: 'yes' is refused as a boolean, while 'TRUE' is
        // accepted and reads back as true.
        assertThrows(IllegalArgumentException.class, () -> session.set(ServerOption.EnableRBO, "yes"));
        session.set(ServerOption.EnableRBO, "TRUE");
        assertEquals(true, ServerConfig.getSessionABCConfiguration(sessionId).getBool(ServerOption.EnableRBO));
        // The refused SET left no QueryTimeout in the session layer.
        assertNull(session.get(ServerOption.QueryTimeout));
    }

    @Test
    public void optionsAreFoundByKey() {
        // An unknown key gives null. A known key returns the very same option instance, for
        // ServerOption and AlgoXOption alike.
        assertNull(Options.getOption("flydb.noSuchOption"));
        assertSame(ServerOption.QueryTimeout, Options.getOption(ServerOption.QueryTimeout.key()));
        assertSame(AlgoXOption.JobName, Options.getOption(AlgoXOption.JobName.key()));
    }
}
