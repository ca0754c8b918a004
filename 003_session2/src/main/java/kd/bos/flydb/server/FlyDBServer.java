/*
 * Runs the server side of the JDBC protocol. The constructor builds a session manager from
 * suppliers, starts the output clean-up and a scheduled sweep of timed-out sessions, then binds
 * the socket and starts an accept thread. Each accepted socket is served on a pooled daemon
 * thread. Its first frame must be a connect packet, which opens one session; every later frame is
 * a query, run as its own statement, answered with one frame, then closed. A reply frame is a
 * status byte followed by either an error packet, or the column definitions and every row as text.
 * The session is closed when the connection ends.
 */
package kd.bos.flydb.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.core.interpreter.OutputManager;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputCleanService;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.packet.client.ConnectPacket;
import kd.bos.flydb.jdbc.packet.client.QueryWithParametersPacket;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;
import kd.bos.flydb.jdbc.packet.server.ErrorPacket;
import kd.bos.flydb.server.facade.WorkerAPIImpl;
import kd.bos.flydb.server.session2.Session;
import kd.bos.flydb.server.session2.SessionEventHandleService;
import kd.bos.flydb.server.session2.SessionManager;
import kd.bos.flydb.server.session2.SessionManagerBuilder;
import kd.bos.flydb.server.session2.SuperQueryLoginPermissionVerification;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;
import kd.bos.flydb.server.session2.storage.redis.RedisEntityStorage;
import kd.bos.flydb.server.session2.storage.redis.SessionManagerStorageImpl;

/**
 * The server: builds the session manager over Redis, starts the output and session clean-ups, and
 * answers JDBC clients, one thread and one session per connection.
 */
public class FlyDBServer implements AutoCloseable {

    /** Settings (Java system properties). */
    public static final String HOST = "flydb.server.host";
    public static final String PORT = "flydb.server.port";
    /**
     * Seconds used both as the first delay and as the gap between sweeps; the default is 60.
     */
    public static final String SESSION_CLEAN_PERIOD = "flydb.server.sessionCleanPeriod";

    /**
     * Rows fetched per cursor call when the client sends no positive fetch size.
     */
    private static final int DEFAULT_PAGE = 1000;
    private static final String DEFAULT_DATABASE = "cosmic_db";

    /**
     * One event service is handed to the manager through its supplier, so close can shut it down
     * once.
     */
    private final SessionEventHandleService eventHandleService = new SessionEventHandleService();
    private final SessionManager sessionManager;
    private final ScheduledExecutorService cleaner;
    private final ExecutorService connections;
    private final ServerSocket serverSocket;

    public FlyDBServer(String host, int port) throws IOException {
        // A single Redis storage serves both the session manager and the worker API, so both read
        // the same result set entities.
        EntityStorage entityStorage = new RedisEntityStorage();
        sessionManager = new SessionManagerBuilder()
                .setEntityStorageSupplier(() -> entityStorage)
                .setWorkerAPISupplier(() -> new WorkerAPIImpl(entityStorage))
                .setSessionManagerStorageSupplier(SessionManagerStorageImpl::new)
                .setLoginPermissionVerificationSupplier(SuperQueryLoginPermissionVerification::new)
                .setSessionEventHandleService(() -> eventHandleService)
                .build();
        DataSetOutputCleanService.start();
        cleaner = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "FlyDB-SessionClean"));
        long period = Long.getLong(SESSION_CLEAN_PERIOD, 60L);
        // With a fixed delay, each sweep starts period seconds after the previous one ends, so
        // sweeps never overlap.
        cleaner.scheduleWithFixedDelay(() -> {
            // A failed round must not cancel the later ones.
            try {
                sessionManager.cleanTimeoutSession();
            } catch (Exception ignored) {
            }
        }, period, period, TimeUnit.SECONDS);
        // The pool creates a thread per concurrent connection and reuses idle ones; they are
        // daemons and do not hold the JVM open.
        connections = Executors.newCachedThreadPool(r -> daemon(r, "FlyDB-Connection"));
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        // The acceptor is not a daemon, so it keeps the process running after main returns.
        Thread acceptor = new Thread(this::accept, "FlyDB-Accept");
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        FlyDBServer server = new FlyDBServer(System.getProperty(HOST, "127.0.0.1"), Integer.getInteger(PORT, 8306));
        System.out.println("FlyDB server listening on " + server.serverSocket.getInetAddress().getHostAddress() + ":" + server.getPort());
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        // The socket is closed first, so the accept loop sees it closed and stops before the pools
        // are shut down.
        connections.shutdownNow();
        cleaner.shutdownNow();
        eventHandleService.close();
    }

    private void accept() {
        // Once close has closed the socket, accept throws, the exception is swallowed, and this
        // check ends the loop.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // serve takes ownership of the socket and closes it when the connection ends.
                connections.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        // Declared outside the try so the finally block can close the session even after an I/O
        // failure.
        String sessionId = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            ConnectPacket connect = ConnectPacket.decode(Frames.readFrame(in));
            // The reply is built in memory so that a failed open can discard any partial OK output
            // and send an error instead.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream reply = new DataOutputStream(body);
            Session session = null;
            try {
                // The engine has one database; a client that names none means it.
                String database = connect.getDatabase() != null ? connect.getDatabase() : DEFAULT_DATABASE;
                session = sessionManager.openSession(new SessionContext(connect.getAccountId(), connect.getTenantId(),
                        connect.getUserId(), database, connect.getSchema()), connect.getClientInfo(), ClientType.JDBC_CLIENT);
                sessionId = session.getId();
                reply.writeByte(Frames.STATUS_OK);
                Frames.writeString(reply, sessionId);
            } catch (Exception e) {
                body.reset();
                writeError(reply, e);
            }
            // Exactly one frame answers the connect: the session id or an error. On error, session
            // stays null, the loop is skipped, and the socket closes.
            Frames.writeFrame(out, body);
            while (session != null) {
                StandardReadableByteBuf frame;
                try {
                    // An EOFException between frames means the client went away and ends the loop
                    // normally; any other IOException goes to the outer catch.
                    frame = Frames.readFrame(in);
                } catch (EOFException e) {
                    break;
                }
                // Query errors come back as error frames, so one bad query does not end the
                // connection.
                Frames.writeFrame(out, query(session, frame));
            }
        } catch (IOException ignored) {
            // The connection is gone; its session is closed below.
        } finally {
            if (sessionId != null) {
                try {
                    // A failure to close is ignored so the connection thread can still finish.
                    sessionManager.closeSession(sessionId);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Runs one query packet as a statement that is closed once the reply is built: the column
     * definitions and every row, or an error.
     */
    private ByteArrayOutputStream query(Session session, StandardReadableByteBuf frame) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        String stmtId = null;
        try {
            QueryWithParametersPacket packet = QueryWithParametersPacket.decode(frame);
            // The id in the packet must be the one this connection received in its connect reply.
            if (!session.getId().equals(packet.getConnectionId())) {
                throw new IllegalArgumentException("Connection id " + packet.getConnectionId() + " is not this connection's");
            }
            // The statement id is kept so the finally block closes the statement whatever happens
            // after this point.
            stmtId = session.prepare(packet.getSql());
            // The timeout is set only when positive; 0 leaves the statement's own setting.
            if (packet.getQueryTimeout() > 0) {
                session.getStatementConfiguration(stmtId).set(ServerOption.QueryTimeout, String.valueOf(packet.getQueryTimeout()));
            }
            ResultInfo info = session.executeQuery(stmtId, packet.getSql(), packet.getParameters());
            // A missing result set entity means the statement produced no cursor.
            ResultSetEntity resultSet = sessionManager.getEntityStorage().get(info.getResultId(), ResultSetEntity.class);
            out.writeByte(Frames.STATUS_OK);
            if (resultSet == null) {
                // No cursor: SET, USE and the like return no columns.
                out.writeInt(0);
            } else {
                writeRows(out, info.getMeta(), resultSet.getCursorId(), packet.getFetchSize() > 0 ? packet.getFetchSize() : DEFAULT_PAGE);
            }
        } catch (Throwable t) {
            // Resetting drops the OK byte and any rows already written, so the frame holds only
            // the error; catching Throwable turns every failure into an error reply.
            body.reset();
            writeError(out, t);
        } finally {
            if (stmtId != null) {
                try {
                    session.closeStatement(stmtId);
                } catch (Exception ignored) {
                }
            }
        }
        return body;
    }

    private static void writeError(DataOutputStream out, Throwable t) throws IOException {
        out.writeByte(Frames.STATUS_ERROR);
        // Every error is sent with SQLState HY000; the class name stands in when the exception has
        // no message.
        String message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
        new ErrorPacket("HY000", message).write(out);
    }

    private static void writeRows(DataOutputStream out, RowMeta meta, String cursorId, int page) throws IOException {
        OutputManager.Cursor cursor = OutputManager.getCursor(cursorId);
        String[] names = meta.getFieldNames();
        DataType[] types = meta.getDataTypes();
        // The column count goes first, then one definition per column, with the JDBC type and type
        // name taken from toSqlType.
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            SqlTypeName typeName = toSqlType(types[i]);
            new ColumnDefinitionPacket(names[i], typeName.getJdbcType(), typeName.name()).write(out);
        }
        // With no columns nothing is fetched from the cursor.
        if (names.length == 0) {
            return;
        }
        // Pages are read until one comes back short. With page 1000 and 2500 rows, fetches at
        // offsets 0, 1000 and 2000 return 1000, 1000 and 500, and 500 stops the loop. With exactly
        // 2000 rows, a third fetch returns 0 rows.
        for (int offset = 0; ; offset += page) {
            List<Row> rows = cursor.fetch(cursorId, offset, page);
            for (Row row : rows) {
                for (int i = 0; i < names.length; i++) {
                    // One string per cell, row by row, in column order; the client groups them by
                    // the column count sent above.
                    Frames.writeString(out, toText(row.get(i), types[i]));
                }
            }
            if (rows.size() < page) {
                return;
            }
        }
    }

    /**
     * The engine's type of a result column, the inverse of CompilerHelp.convertBasicType.
     */
    private static SqlTypeName toSqlType(DataType type) {
        if (type == DataType.IntegerType) return SqlTypeName.INT;
        if (type == DataType.LongType) return SqlTypeName.LONG;
        if (type == DataType.BigDecimalType) return SqlTypeName.DECIMAL;
        if (type == DataType.StringType) return SqlTypeName.STRING;
        if (type == DataType.TimestampType) return SqlTypeName.DATETIME;
        if (type == DataType.DateType) return SqlTypeName.DATE;
        if (type == DataType.BooleanType) return SqlTypeName.BOOLEAN;
        if (type == DataType.NullType) return SqlTypeName.NULL;
        // Any engine type not listed maps to UNKNOWN.
        return SqlTypeName.UNKNOWN;
    }

    private static String toText(Object value, DataType type) {
        if (value == null) return null;
        // toPlainString avoids exponent notation; for example, 1E+3 is sent as "1000".
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        if (value instanceof java.sql.Timestamp || value instanceof java.sql.Date || value instanceof java.sql.Time) return value.toString();
        // A plain java.util.Date is formatted by column type: as a date for DATE columns, for
        // example "2020-01-02", and as a full timestamp otherwise.
        if (value instanceof java.util.Date) {
            long time = ((java.util.Date) value).getTime();
            return type == DataType.DateType ? new java.sql.Date(time).toString() : new java.sql.Timestamp(time).toString();
        }
        // Everything else uses its own text; for example, Boolean true becomes "true".
        return String.valueOf(value);
    }
}
