/*
 * Exercises the SessionManager built by a FlyDBServer on port 0, calling it directly rather than
 * through JDBC. Helpers open a session for a user, run a query by preparing and then executing it,
 * map a ResultInfo to its cursor id through the stored ResultSetEntity, and fetch rows from
 * OutputManager. Tests cover privilege refusal, listing and closing, cursor lifetime under
 * closeStatement, copy and closeResultSet, queued and timeout-driven closing, USE, SHOW SESSIONS
 * and the cleaning of expired outputs. Tests that read session state first call drainEvents,
 * because InitSessionEvent stores the first state record on the event thread.
 */
package kd.bos.flydb.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.interpreter.OutputManager;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputCleanService;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManager;
import kd.bos.flydb.server.session2.Session;
import kd.bos.flydb.server.session2.SessionManager;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;
import kd.bos.flydb.server.session2.storage.SessionEntity;

/**
 * The session manager FlyDBServer builds, over the real Redis and the sample data.
 */
class SessionManagerTest {

    /**
     * User 1 may connect to the sample schema; user 3 may not, so opening a session as user 3 must
     * fail.
     */
    static final long USER = 1L;
    static final long USER_WITHOUT_CONNECT = 3L;
    static final String SCHEMA = "demo";
    static final String OTHER_SCHEMA = "sys";
    /**
     * Ordered by billno so the first row is always B001 and offsets pick the same rows on every
     * run.
     */
    static final String BILLS = "SELECT billno, qty FROM demo_bill ORDER BY billno";

    /** The server's address setting, this machine by default. */
    static final String HOST = System.getProperty(FlyDBServer.HOST, "127.0.0.1");

    static FlyDBServer server;
    static SessionManager sm;

    @BeforeAll
    static void start() throws IOException {
        server = new FlyDBServer(HOST, 0);
        sm = server.getSessionManager();
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    /**
     * Every session opens on database cosmic_db and SCHEMA with client info "test" and type
     * JDBC_CLIENT; the first two context arguments are both "0".
     */
    static Session open(long user) {
        return sm.openSession(new SessionContext("0", "0", user, "cosmic_db", SCHEMA), "test", ClientType.JDBC_CLIENT);
    }

    /** Waits for the events submitted so far: the service runs them in order on one thread. */
    static void drainEvents() throws Exception {
        sm.getEventHandleService().submit(() -> { }).get();
    }

    static String cursorOf(ResultInfo info) {
        // The ResultInfo carries only a result id; its stored ResultSetEntity maps that id to the
        // cursor id that OutputManager serves rows from.
        return sm.getEntityStorage().get(info.getResultId(), ResultSetEntity.class).getCursorId();
    }

    static List<Row> fetch(String cursorId) {
        // Reads from offset 0 and up to 100 rows, which covers every sample table used here.
        return OutputManager.getCursor(cursorId).fetch(cursorId, 0, 100);
    }

    static ResultInfo query(Session session, String sql, Object... params) {
        return session.executeQuery(session.prepare(sql), sql, params);
    }

    static List<String> ids(List<Session> sessions) {
        List<String> ids = new ArrayList<>();
        sessions.forEach(s -> ids.add(s.getId()));
        return ids;
    }

    static void assertCursorClosed(String cursorId) {
        CoreException e = assertThrows(CoreException.class, () -> fetch(cursorId));
        // A closed or expired cursor is recognised by the OutputResultHasBeenExpired vendor code
        // on the CoreException thrown by fetch.
        assertEquals(ErrorCode.OutputResultHasBeenExpired.vendorCode, e.getVendorCode());
    }

    @Test
    void openRefusesUserWithoutConnectPrivilege() {
        CoreException e = assertThrows(CoreException.class, () -> open(USER_WITHOUT_CONNECT));
        // The refusal is reported with the SchemaNotExist vendor code.
        assertEquals(ErrorCode.SchemaNotExist.vendorCode, e.getVendorCode());
    }

    @Test
    void openListGetAndClose() {
        Session session = open(USER);
        assertTrue(ids(sm.listSession()).contains(session.getId()));
        assertFalse(sm.getSession(session.getId()).isClosed());
        sm.closeSession(session.getId());
        // The Session object held here must itself report closed after closeSession.
        assertTrue(session.isClosed());
        assertFalse(ids(sm.listSession()).contains(session.getId()));
        // A query on a closed session must throw CoreException.
        assertThrows(CoreException.class, () -> query(session, BILLS));
    }

    @Test
    void queryResultCursorYieldsRowsUntilStatementCloses() {
        Session session = open(USER);
        String stmtId = session.prepare(BILLS);
        ResultInfo info = session.executeQuery(stmtId, BILLS, new Object[0]);
        String cursorId = cursorOf(info);
        List<Row> rows = fetch(cursorId);
        // The row count in the ResultInfo must equal the rows actually fetched: the four sample
        // bills.
        assertEquals(4, info.getRowCount());
        assertEquals(4, rows.size());
        assertEquals("B001", rows.get(0).get(0));
        assertEquals(3, ((Number) rows.get(0).get(1)).intValue());
        // a page: offset 1, limit 2
        List<Row> page = OutputManager.getCursor(cursorId).fetch(cursorId, 1, 2);
        assertEquals(2, page.size());
        // Offset 1 skips B001, so the page of two starts at the second bill, B002.
        assertEquals("B002", page.get(0).get(0));
        // Closing the statement that produced the result must also end its cursor.
        session.closeStatement(stmtId);
        assertCursorClosed(cursorId);
        sm.closeSession(session.getId());
    }

    @Test
    void copiedResultKeepsCursorUntilLastReferenceCloses() {
        Session session = open(USER);
        ResultInfo first = query(session, BILLS);
        ResultInfo copy = session.copy(first.getResultId());
        String cursorId = cursorOf(first);
        // A copy gets a new result id but points at the same cursor.
        assertEquals(cursorId, cursorOf(copy));
        assertEquals(4, copy.getRowCount());
        session.closeResultSet(first.getResultId());
        // The cursor outlives the first close because the copy still refers to it; only closing
        // the copy ends it.
        assertEquals(4, fetch(cursorId).size());
        session.closeResultSet(copy.getResultId());
        assertCursorClosed(cursorId);
        sm.closeSession(session.getId());
    }

    @Test
    void asyncCloseSessionClosesLater() throws Exception {
        Session session = open(USER);
        // asyncCloseSession only queues a CloseSessionEvent, so the test waits for the event
        // thread before checking.
        sm.asyncCloseSession(session.getId());
        drainEvents();
        assertTrue(session.isClosed());
        assertFalse(ids(sm.listSession()).contains(session.getId()));
    }

    @Test
    void cleanTimeoutSessionClosesOnlyExpiredSessions() throws Exception {
        Session expired = open(USER);
        Session active = open(USER);
        Session withoutEntity = open(USER);
        // A timeout of "0" makes this session expire at once, while 3000000 keeps the active one
        // alive through the clean.
        expired.getSessionConfiguration().set(ServerOption.SessionTimeout, "0");
        active.getSessionConfiguration().set(ServerOption.SessionTimeout, "3000000");
        withoutEntity.getSessionConfiguration().set(ServerOption.SessionTimeout, "0");
        // Removing the stored SessionEntity models a session whose record is gone;
        // cleanTimeoutSession must still drop it from the list.
        sm.getEntityStorage().delete(sm.getEntityStorage().get(withoutEntity.getId(), SessionEntity.class));
        // The 5 ms pause makes sure some time has passed since opening, so a zero timeout has been
        // exceeded.
        Thread.sleep(5);
        sm.cleanTimeoutSession();
        assertTrue(expired.isClosed());
        assertFalse(active.isClosed());
        assertFalse(ids(sm.listSession()).contains(withoutEntity.getId()));
        sm.closeSession(active.getId());
    }

    @Test
    void useSwitchesTheSchemaOfLaterQueries() throws Exception {
        Session session = open(USER);
        // Waits for the init event so the state record exists before USE changes its schema.
        drainEvents();
        // USE returns zero rows and changes the schema recorded in the session state.
        assertEquals(0, query(session, "USE " + OTHER_SCHEMA).getRowCount());
        assertEquals(OTHER_SCHEMA, session.getState().getSchema());
        ResultInfo info = query(session, "SELECT name FROM bos_user ORDER BY name");
        assertTrue(info.getRowCount() > 0);
        sm.closeSession(session.getId());
    }

    @Test
    void showSessionsListsOpenSessions() throws Exception {
        Session session = open(USER);
        // The state record stored by InitSessionEvent must exist before SHOW SESSIONS reads it.
        drainEvents();
        List<String> values = new ArrayList<>();
        for (Row row : fetch(cursorOf(query(session, "SHOW SESSIONS")))) {
            // Columns 0, 3 and 5 hold the session id, schema and client type, joined as
            // id/demo/JDBC_CLIENT for the comparison.
            values.add(String.valueOf(row.get(0)) + "/" + row.get(3) + "/" + row.get(5));
        }
        assertTrue(values.contains(session.getId() + "/" + SCHEMA + "/" + ClientType.JDBC_CLIENT.name()), values.toString());
        sm.closeSession(session.getId());
    }

    @Test
    void expiredOutputIsClosedByClean() {
        Session session = open(USER);
        String cursorId = cursorOf(query(session, BILLS));
        // Registers the cursor again with a time one millisecond before now, which the test relies
        // on to make clean treat it as expired.
        DataSetOutputManager.register(cursorId, System.currentTimeMillis() - 1);
        DataSetOutputCleanService.clean();
        assertCursorClosed(cursorId);
        sm.closeSession(session.getId());
    }
}
