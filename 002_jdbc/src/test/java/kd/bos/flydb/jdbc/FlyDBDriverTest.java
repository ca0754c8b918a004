/*
 * Tests the driver in two ways. Some tests run end to end through DriverManager against
 * FakeServer; others build driver objects directly with null connection parts, where no network is
 * touched. The end-to-end tests queue each reply before the client call that consumes it. They
 * then check both sides: what the client sent, through the recorded connect and query packets, and
 * how it decoded the reply. A reply body is a status byte followed by either an error packet, or a
 * column count, the column definitions and every cell as a string, row by row, with null standing
 * for SQL NULL. Failures are checked by SQLState.
 */
package kd.bos.flydb.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.flydb.jdbc.client.result.CompleteResultSet;
import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.packet.client.ConnectPacket;
import kd.bos.flydb.jdbc.packet.client.QueryWithParametersPacket;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;
import kd.bos.flydb.jdbc.packet.server.ErrorPacket;

class FlyDBDriverTest {

    /**
     * Fails unless the call throws an SQLException with exactly this state; the exception's own
     * message becomes the assertion message, so a wrong state shows the driver's text.
     */
    private static void assertState(String sqlState, Executable call) {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals(sqlState, e.getSQLState(), e.getMessage());
    }

    @Test
    void preparedQuerySendsEachParameterTypeAndReadsTheRows() throws Exception {
        try (FakeServer server = new FakeServer()) {
            // Four column definitions, then eight strings read as two rows of four: "1", "it's",
            // "12.50", "2020-01-02", then "2" with three nulls.
            server.reply(out -> {
                out.writeByte(Frames.STATUS_OK);
                out.writeInt(4);
                new ColumnDefinitionPacket("id", Types.INTEGER, "INT").write(out);
                new ColumnDefinitionPacket("name", Types.VARCHAR, "STRING").write(out);
                new ColumnDefinitionPacket("amount", Types.DECIMAL, "DECIMAL").write(out);
                new ColumnDefinitionPacket("born", Types.DATE, "DATE").write(out);
                for (String v : new String[]{"1", "it's", "12.50", "2020-01-02", "2", null, null, null}) {
                    Frames.writeString(out, v);
                }
            });
            Properties props = new Properties();
            // The user property is given as text and is expected back as the numeric user id 42.
            props.setProperty("user", "42");
            props.setProperty("database", "db1");
            // Sixteen placeholders, one for each setter call below, so every parameter kind
            // travels in a single query packet.
            String sql = "select id, name, amount, born from t where a = ? and b = ? and c = ? and d = ? and e = ? and f = ?"
                    + " and g = ? and h = ? and i = ? and j = ? and k = ? and l = ? and m = ? and n = ? and o = ? and p = ?";
            // The path segment "s1" is expected to arrive as the schema and the tenantId query
            // parameter as the tenant.
            try (Connection conn = DriverManager.getConnection(server.url("/s1?tenantId=t1"), props);
                 PreparedStatement ps = conn.prepareStatement(sql)) {
                Timestamp ts = Timestamp.valueOf("2020-01-02 10:20:30.5");
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT-10"));
                ps.setInt(1, 7);
                ps.setLong(2, 1L << 40);
                ps.setString(3, "it's");
                ps.setBigDecimal(4, new BigDecimal("12.50"));
                ps.setDate(5, Date.valueOf("2020-01-02"));
                ps.setTimestamp(6, ts);
                ps.setBoolean(7, true);
                ps.setByte(8, (byte) 3);
                ps.setShort(9, (short) 4);
                ps.setFloat(10, 1.5f);
                ps.setDouble(11, 2.25d);
                ps.setTime(12, Time.valueOf("10:20:30"));
                ps.setNull(13, Types.VARCHAR);
                // With a GMT-10 calendar, the value expected on the wire is the wall-clock time of
                // the same instant in GMT-10, built below.
                ps.setTimestamp(14, ts, cal);
                ps.setObject(15, "2021-03-04", Types.DATE);
                ps.setObject(16, 1, Types.BOOLEAN);
                ResultSet rs = ps.executeQuery();

                ConnectPacket connect = server.connects.get(0);
                assertEquals(42L, connect.getUserId());
                assertEquals("db1", connect.getDatabase());
                assertEquals("s1", connect.getSchema());
                assertEquals("t1", connect.getTenantId());
                QueryWithParametersPacket query = server.queries.get(0);
                assertEquals(sql, query.getSql());
                assertEquals("session-1", query.getConnectionId());
                // Takes the instant of ts, reads its local date-time in GMT-10, and wraps that as
                // a Timestamp; this is the expected form of parameter 14.
                Timestamp inGmtMinus10 = Timestamp.valueOf(ts.toInstant().atZone(ZoneId.of("GMT-10")).toLocalDateTime());
                // The expected conversions: byte and short arrive as the ints 3 and 4, float and
                // double as the BigDecimals 1.5 and 2.25, and setNull as null. The string set with
                // Types.DATE arrives as a Date, and 1 set with Types.BOOLEAN arrives as true.
                assertArrayEquals(new Object[]{7, 1L << 40, "it's", new BigDecimal("12.50"), Date.valueOf("2020-01-02"), ts, true, 3, 4,
                        new BigDecimal("1.5"), new BigDecimal("2.25"), Time.valueOf("10:20:30"), null, inGmtMinus10,
                        Date.valueOf("2021-03-04"), true}, query.getParameters());

                assertTrue(rs.next());
                // The label "ID" is expected to find the column "id", so lookup by name must
                // ignore case.
                assertEquals(1, rs.getInt("ID"));
                assertEquals("it's", rs.getString(2));
                assertEquals(new BigDecimal("12.50"), rs.getObject(3));
                assertEquals(Date.valueOf("2020-01-02"), rs.getDate("born"));
                // The DATE cell read as a timestamp is expected at midnight of that day.
                assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), rs.getTimestamp(4));
                assertTrue(rs.next());
                assertEquals(2L, rs.getObject(1, Long.class));
                assertNull(rs.getString(2));
                assertTrue(rs.wasNull());
                // A NULL cell read as int gives 0, and wasNull tells it apart from a real zero.
                assertEquals(0, rs.getInt(3));
                assertTrue(rs.wasNull());
                assertFalse(rs.next());
                rs.close();
                // Metadata is asked for after execution; before any execution it fails with HY010,
                // as the test below shows.
                ResultSetMetaData md = ps.getMetaData();
                assertEquals(4, md.getColumnCount());
                assertEquals("name", md.getColumnName(2));
                assertEquals(Types.DATE, md.getColumnType(4));
                assertEquals(BigDecimal.class.getName(), md.getColumnClassName(3));
            }
        }
    }

    @Test
    void errorAndNoRowRepliesAndClosedConnection() throws Exception {
        try (FakeServer server = new FakeServer()) {
            // Two replies are queued, but the first executeQuery below fails with 07001 without
            // sending anything, because parameter 1 is unset. So the error reply answers the
            // second attempt, and the empty reply answers the SET.
            server.reply(out -> {
                out.writeByte(Frames.STATUS_ERROR);
                new ErrorPacket("42000", "line 1:7 syntax error").write(out);
            });
            server.reply(out -> {
                out.writeByte(Frames.STATUS_OK);
                out.writeInt(0);
            });
            Connection conn = DriverManager.getConnection(server.url(""), "1", "");
            PreparedStatement ps = conn.prepareStatement("selec ?");
            assertState("07001", ps::executeQuery);
            ps.setString(1, "x");
            SQLException e = assertThrows(SQLException.class, ps::executeQuery);
            // The state and message from the server's error packet are expected to reach the
            // SQLException unchanged.
            assertEquals("line 1:7 syntax error", e.getMessage());
            assertEquals("42000", e.getSQLState());

            Statement st = conn.createStatement();
            // A zero-column reply gives a plain statement an empty result set; the update count
            // then reads 0 and getResultSet reads null.
            ResultSet rs = st.executeQuery("SET 'k' = 'v'");
            // Index 1, because the failed prepared query took index 0.
            assertEquals("SET 'k' = 'v'", server.queries.get(1).getSql());
            assertFalse(rs.next());
            assertEquals(0, rs.getMetaData().getColumnCount());
            assertEquals(0, st.getUpdateCount());
            assertNull(st.getResultSet());

            conn.close();
            // After the connection is closed, executing fails with 08003 and sends nothing, so the
            // count of queries stays 2.
            assertState("08003", ps::executeQuery);
            assertEquals(2, server.queries.size());
        }
    }

    @Test
    void driverErrorsThatNeedNoServer() throws Exception {
        // Null connection parts are enough here, because none of these calls is expected to reach
        // a server.
        FlyDBConnection conn = new FlyDBConnection(null, null, null, 0);
        FlyDBPreparedStatement ps = new FlyDBPreparedStatement(conn, "select * from t where a = ?", 0);
        // Parameter indexes start at 1 and end at the placeholder count, so 0 and 2 are both out
        // of range for a single "?".
        assertState("07009", () -> ps.setInt(0, 1));
        assertState("07009", () -> ps.setInt(2, 1));
        assertState("HY010", ps::getMetaData);
        assertThrows(SQLFeatureNotSupportedException.class, ps::execute);
        assertThrows(SQLFeatureNotSupportedException.class, ps::addBatch);
        assertThrows(SQLFeatureNotSupportedException.class, () -> ps.setBytes(1, new byte[0]));
        assertThrows(SQLFeatureNotSupportedException.class, () -> ps.executeUpdate("delete from t"));
        assertThrows(SQLFeatureNotSupportedException.class, conn::getMetaData);
        // A result set with no columns over an empty buffer: moving backwards is unsupported, and
        // column 1 does not exist, giving 07009.
        ResultSet empty = new CompleteResultSet(ps, new ColumnDefinitionPacket[0], new StandardReadableByteBuf(new byte[0], 0));
        assertThrows(SQLFeatureNotSupportedException.class, empty::previous);
        assertState("07009", () -> empty.getString(1));
    }

    @Test
    void placeholdersInQuotesAndCommentsAreNotCounted() throws Exception {
        // Only the last "?" is a placeholder. The others sit in single quotes (including ''
        // doubling and the SQL backslash escape 'a\'?'), double quotes, backticks, a line comment
        // or a block comment, so index 2 must fail.
        String sql = "select '?', 'it''s ?', 'a\\'?', \"?\", `?` -- ?\n from t /* ? */ where a = ?";
        FlyDBPreparedStatement ps = new FlyDBPreparedStatement(new FlyDBConnection(null, null, null, 0), sql, 0);
        ps.setInt(1, 1);
        assertState("07009", () -> ps.setInt(2, 1));
    }

    @Test
    void urlsTheDriverRefuses() throws Exception {
        // A URL with another prefix gives null rather than an exception, which lets DriverManager
        // try other drivers.
        assertNull(new FlyDBDriver().connect("jdbc:other://127.0.0.1:1/s", new Properties()));
        // Missing port, missing "//", and port 70000 above 65535 are each refused with 08001; a
        // user that is not a number is refused with 22018.
        assertState("08001", () -> DriverManager.getConnection("jdbc:flydb://127.0.0.1/s"));
        assertState("08001", () -> DriverManager.getConnection("jdbc:flydb:127.0.0.1:5000"));
        assertState("08001", () -> DriverManager.getConnection("jdbc:flydb://127.0.0.1:70000"));
        assertState("22018", () -> DriverManager.getConnection("jdbc:flydb://127.0.0.1:5000/s?user=abc"));
    }
}
