/*
 * Declares what the server does for one client connection. Callers prepare SQL to get a statement
 * id, then pass that id with the SQL and its parameters to executeQuery. The returned ResultInfo
 * names a result that can be copied or closed by id. Configuration is offered per session and per
 * statement.
 */
package kd.bos.flydb.server.session2;

import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.config.RedisConfiguration;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.session2.storage.SessionStateEntity;

/**
 * One client session: its statements, result sets, configuration and recorded state.
 */
public interface Session {

    String getId();

    String prepare(String sql);

    ResultInfo executeQuery(String stmtId, String sql, Object[] param);

    ResultInfo copy(String rsId);

    void closeResultSet(String rsId);

    void close();

    void closeStatement(String stmtId);

    void checkClosed();

    boolean isClosed();

    RedisConfiguration getSessionConfiguration();

    RedisConfiguration getStatementConfiguration(String stmtId);

    Configuration getConfiguration();

    SessionStateEntity getState();

    void setSessionState(SessionStateEntity state);

    void updateSessionState(long startTime, String command, String state, String info);

    void updateSessionState(long startTime, String schema);
}
