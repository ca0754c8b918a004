/*
 * Runs a parameterless query over the connection's Client and keeps its results as a queue.
 * executeQuery first closes the previous result. It then sends a QueryWithParametersPacket that
 * carries the SQL, the fetch size, the query timeout and the connection id, and moves the first
 * result into currResult; getMoreResults takes the next one. A row result is a Result that reads
 * maxRows and isCloseOnCompletion back from this statement, and closing such a Result can close
 * the statement. Most calls first check that both this statement and its connection are open.
 */
package kd.bos.flydb.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;

import kd.bos.flydb.jdbc.client.result.CompleteResultSet;
import kd.bos.flydb.jdbc.client.result.Result;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.packet.client.QueryWithParametersPacket;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;
import kd.bos.flydb.jdbc.util.ClientParser;
import kd.bos.flydb.jdbc.util.ParameterList;

/**
 * A statement that runs queries with no parameters through executeQuery(String); the other
 * execute and batch calls throw. Results are the client's list: a Result for rows, an Integer
 * update count otherwise.
 */
public class FlyDBStatement implements Statement {

    /**
     * Shared with the connection; its Client carries every request this statement sends.
     */
    protected final FlyDBConnection connection;
    /**
     * Rows per server page, sent in each query packet; 0 lets the server choose.
     */
    protected int fetchSize;
    /** Seconds; 0 means no limit. */
    protected int queryTimeout;
    /**
     * Results of the last executeQuery not yet taken; null before the first query and after close.
     */
    protected List<Object> results;
    /**
     * A Result for rows, an Integer update count, or null once the queue is used up.
     */
    protected Object currResult;
    /**
     * Read by CompleteResultSet when it is built, which drops every row beyond this count.
     */
    private int maxRows;
    private int maxFieldSize;
    private boolean closed;
    private boolean poolable;
    /**
     * Read by Result.close, which then closes this statement as well.
     */
    private boolean closeOnCompletion;

    /**
     * fetchSize is the starting page size for every query; 0 lets the server choose.
     */
    public FlyDBStatement(FlyDBConnection connection, int fetchSize) {
        this.connection = connection;
        this.fetchSize = fetchSize;
    }

    /**
     * The statement's own flag is checked first, then the connection. A closed connection
     * therefore makes every checked call fail, even though this statement was never closed.
     */
    protected void checkNotClosed() throws SQLException {
        if (closed) throw Exceptions.newSQLException(ErrorCode.ClientError_StatementClosed);
        if (connection.isClosed()) throw Exceptions.newSQLException(ErrorCode.ClientError_ConnectionClosed);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        checkNotClosed();
        try {
            // A ResultSet returned by an earlier executeQuery is closed here, before the new
            // request is sent.
            closeCurrentResult();
            // Client.execute is synchronized, so statements sharing one connection send their
            // requests one at a time. The empty ParameterList supplies no parameter values.
            results = connection.getClient().execute(new QueryWithParametersPacket(ClientParser.parameterParts(sql, false), new ParameterList(0), fetchSize, queryTimeout, connection.getConnectionId()), this, fetchSize);
            // Client.execute returns a one-element list. After this removal the queue is empty, so
            // the next getMoreResults ends the results.
            currResult = results.remove(0);
            if (currResult instanceof Result) return (Result) currResult;
            // SET, USE and other statements with no rows give an empty result set
            return new CompleteResultSet(this, new ColumnDefinitionPacket[0], new StandardReadableByteBuf(new byte[0], 0));
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
    }

    /**
     * An Integer update count needs no closing and is simply dropped.
     */
    private void closeCurrentResult() throws SQLException {
        if (currResult instanceof Result) ((Result) currResult).close();
        currResult = null;
    }

    /**
     * Repeat calls do nothing, and the connection stays open.
     */
    @Override
    public void close() throws SQLException {
        if (closed) return;
        closeCurrentResult();
        results = null;
        closed = true;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public Connection getConnection() throws SQLException {
        checkNotClosed();
        return connection;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkNotClosed();
        // Null when the current result is an update count or there is none.
        return currResult instanceof Result ? (Result) currResult : null;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        checkNotClosed();
        // Returns -1 when the current result is rows or there is none. Together with getResultSet
        // returning null, that marks the end of the results.
        return currResult instanceof Integer ? (Integer) currResult : -1;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    /**
     * Only CLOSE_CURRENT_RESULT closes the current Result; KEEP_CURRENT_RESULT and
     * CLOSE_ALL_RESULTS leave it open. Example: right after executeQuery, this returns false and
     * leaves currResult null.
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException {
        checkNotClosed();
        if (current == CLOSE_CURRENT_RESULT) closeCurrentResult();
        currResult = results == null || results.isEmpty() ? null : results.remove(0);
        return currResult instanceof Result;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkNotClosed();
        // HY024 is the SQLState for an invalid attribute value; the timeout, row and field-size
        // setters below use the same check.
        if (rows < 0) throw new SQLException("Fetch size must be >= 0: " + rows, "HY024");
        fetchSize = rows;
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        checkNotClosed();
        if (seconds < 0) throw new SQLException("Query timeout must be >= 0: " + seconds, "HY024");
        // The new value takes effect at the next executeQuery, because the timeout travels inside
        // the query packet.
        queryTimeout = seconds;
    }

    /** The row limit of the results; 0 is none. */
    @Override
    public int getMaxRows() {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        checkNotClosed();
        if (max < 0) throw new SQLException("Max rows must be >= 0: " + max, "HY024");
        // Set this before executeQuery. The limit is applied when a result is built, so it does
        // not trim a result already returned.
        maxRows = max;
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        checkNotClosed();
        if (max < 0) throw new SQLException("Max field size must be >= 0: " + max, "HY024");
        maxFieldSize = max;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        // Only checks that the statement is open; the flag is not stored.
        checkNotClosed();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // FETCH_FORWARD is accepted without effect; any other direction throws.
        if (direction != ResultSet.FETCH_FORWARD) throw Exceptions.newUnsupportedFeature("Unsupported setFetchDirection(int direction) other than FETCH_FORWARD");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        checkNotClosed();
        this.poolable = poolable;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return poolable;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // Result.close reads this flag, so closing the result of the next query also closes this
        // statement.
        checkNotClosed();
        // results are held in memory, so there is nothing on the server to release early
        closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds only when iface is a type this object already is; no other object is exposed.
        if (iface.isInstance(this)) return iface.cast(this);
        throw Exceptions.newSQLException(ErrorCode.ClientError_UnwrapFail, iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * Only executeQuery sends SQL. The update, plain execute and batch forms below all throw the
     * unsupported-feature error.
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeUpdate(String sql)");
    }

    @Override
    public void cancel() throws SQLException {
        // No request to stop a running query is sent; the call throws instead.
        throw Exceptions.newUnsupportedFeature("Unsupported cancel()");
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setCursorName(String name)");
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported execute(String sql)");
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported addBatch(String sql)");
    }

    @Override
    public void clearBatch() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported clearBatch()");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeBatch()");
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getGeneratedKeys()");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeUpdate(String sql, int autoGeneratedKeys)");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeUpdate(String sql, int[] columnIndexes)");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeUpdate(String sql, String[] columnNames)");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported execute(String sql, int autoGeneratedKeys)");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported execute(String sql, int[] columnIndexes)");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported execute(String sql, String[] columnNames)");
    }
}
