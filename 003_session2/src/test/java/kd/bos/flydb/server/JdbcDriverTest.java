/*
 * Drives FlyDBServer end to end through java.sql. A single server is started on port 0, and its
 * bound port is read back from getPort. DriverManager reaches it with a jdbc:flydb URL built from
 * the host, that port and the schema, and the numeric user id is passed as the "user" property.
 * Each test opens its own connection and checks session closing, typed parameter binding, result
 * metadata, aggregates, error reporting, SET, USE and paged fetching against the demo_bill and
 * bos_user sample data. Host, user and schemas come from SessionManagerTest, so both test classes
 * share them.
 */
package kd.bos.flydb.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.flydb.jdbc.FlyDBConnection;
import kd.bos.flydb.server.session2.Session;

/**
 * The JDBC driver against a FlyDBServer on a free port, over the real Redis and the sample data.
 */
class JdbcDriverTest {

    static FlyDBServer server;

    @BeforeAll
    static void start() throws IOException {
        server = new FlyDBServer(SessionManagerTest.HOST, 0);
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    static Connection connect() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", String.valueOf(SessionManagerTest.USER));
        return DriverManager.getConnection("jdbc:flydb://" + SessionManagerTest.HOST + ":" + server.getPort() + "/" + SessionManagerTest.SCHEMA, props);
    }

    @Test
    void closingTheConnectionClosesItsSession() throws Exception {
        Connection connection = connect();
        // The driver's connection id is used as the server's session id, which is how the test
        // finds the session behind the connection.
        Session session = server.getSessionManager().getSession(connection.unwrap(FlyDBConnection.class).getConnectionId());
        assertFalse(session.isClosed());
        connection.close();
        // Closing the connection may not close the session at once, so this polls up to 100 times,
        // 20 ms apart (about two seconds at most), before asserting.
        for (int i = 0; i < 100 && !session.isClosed(); i++) {
            Thread.sleep(20);
        }
        assertTrue(session.isClosed());
    }

    @Test
    void preparedSelectBindsTypedParameters() throws SQLException {
        try (Connection connection = connect();
             PreparedStatement ps = connection.prepareStatement("SELECT billno, qty, id, amount, billdate, createtime FROM demo_bill"
                     + " WHERE qty = ? AND id = ? AND billno = ? AND amount = ? AND billdate = ? AND createtime = ?")) {
            // JDBC parameter indexes start at 1 and follow the placeholders in WHERE order: qty,
            // id, billno, amount, billdate, createtime.
            ps.setInt(1, 3);
            ps.setLong(2, 1001L);
            ps.setString(3, "B001");
            ps.setBigDecimal(4, new BigDecimal("100.50"));
            ps.setDate(5, Date.valueOf("2024-01-05"));
            ps.setTimestamp(6, Timestamp.valueOf("2024-01-05 09:30:00"));
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            assertEquals("billno", meta.getColumnName(1));
            // Metadata positions follow the SELECT list, so column 2 is qty (INTEGER), 3 id
            // (BIGINT), 4 amount (DECIMAL), 5 billdate (DATE) and 6 createtime (TIMESTAMP).
            assertEquals(Types.INTEGER, meta.getColumnType(2));
            assertEquals(Types.BIGINT, meta.getColumnType(3));
            assertEquals(Types.DECIMAL, meta.getColumnType(4));
            assertEquals(Types.DATE, meta.getColumnType(5));
            assertEquals(Types.TIMESTAMP, meta.getColumnType(6));
            assertTrue(rs.next());
            assertEquals("B001", rs.getString("billno"));
            assertEquals(3, rs.getInt(2));
            assertEquals(1001L, rs.getLong(3));
            // compareTo is used instead of equals because BigDecimal.equals also compares scale,
            // so 100.5 and 100.50 would differ.
            assertEquals(0, new BigDecimal("100.50").compareTo(rs.getBigDecimal(4)));
            assertEquals(Date.valueOf("2024-01-05"), rs.getDate(5));
            assertEquals(Timestamp.valueOf("2024-01-05 09:30:00"), rs.getTimestamp(6));
            // Exactly one sample row matches all six values.
            assertFalse(rs.next());
            // without a target type, the value's class gives it
            ps.setObject(1, 3);
            ps.setObject(2, 1001L);
            ps.setObject(3, "B001");
            ps.setObject(4, new BigDecimal("100.50"));
            // Positions 5 and 6 are not rebound, so the Date and Timestamp set earlier still
            // apply, since JDBC keeps parameter values until clearParameters.
            assertTrue(ps.executeQuery().next());
        }
    }

    @Test
    void booleanParameterReachesTheEngine() throws SQLException {
        try (Connection connection = connect();
             PreparedStatement ps = connection.prepareStatement("SELECT billno FROM demo_bill WHERE qty > 2 OR ?")) {
            // With false bound, the OR reduces to qty > 2, so only the two sample bills whose qty
            // is above 2 are counted.
            ps.setBoolean(1, false);
            ResultSet rs = ps.executeQuery();
            int rows = 0;
            while (rs.next()) {
                rows++;
            }
            assertEquals(2, rows);
        }
    }

    @Test
    void aggregateQuery() throws SQLException {
        try (Connection connection = connect(); Statement st = connection.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT count(id) AS n, sum(qty) AS total FROM demo_bill");
            assertTrue(rs.next());
            // Four sample bills, and their quantities add up to 14.
            assertEquals(4, rs.getInt("n"));
            assertEquals(14, rs.getInt("total"));
        }
    }

    @Test
    void engineAndDriverErrorsAreSQLExceptions() throws SQLException {
        try (Connection connection = connect()) {
            // A misspelt keyword must come back as a SQLException whose message names the bad
            // token.
            SQLException syntax = assertThrows(SQLException.class, () -> connection.createStatement().executeQuery("SELEC billno FROM demo_bill"));
            assertTrue(syntax.getMessage().contains("SELEC"), syntax.getMessage());
            PreparedStatement ps = connection.prepareStatement("SELECT billno FROM demo_bill WHERE qty = ?");
            // Index 0 is out of range because parameters are numbered from 1.
            assertThrows(SQLException.class, () -> ps.setInt(0, 1));
            // Asking a prepared statement for its metadata before execution is expected to throw
            // SQLException.
            assertThrows(SQLException.class, ps::getMetaData);
            // the connection stays usable after an error
            ps.setInt(1, 3);
            assertTrue(ps.executeQuery().next());
        }
    }

    @Test
    void setAndUseGiveEmptyResultsAndUseSwitchesSchema() throws SQLException {
        try (Connection connection = connect(); Statement st = connection.createStatement()) {
            // SET and USE yield a result with no rows, so next() is false straight away.
            assertFalse(st.executeQuery("SET 'flydb.queryTimeout' = '60'").next());
            assertFalse(st.executeQuery("USE " + SessionManagerTest.OTHER_SCHEMA).next());
            // the server sends every row, one page of the fetch size at a time
            st.setFetchSize(1);
            ResultSet rs = st.executeQuery("SELECT name FROM bos_user");
            int rows = 0;
            while (rs.next()) {
                rows++;
            }
            // bos_user is read in OTHER_SCHEMA, which the USE above switched to, and all three
            // rows arrive although each page holds one.
            assertEquals(3, rows);
        }
    }
}
