/*
 * Implements the reading side of ResultSet over values held as text. Each getter fetches the
 * current row's string through text(), which checks that the result is open, the index valid and a
 * row present, and records wasNull; the getter then parses the string into the wanted type. Label
 * getters turn a name into an index with findColumn. getObject picks a converter from the column's
 * JDBC type. A subclass sets the row, while scrolling, update, stream and large-object calls throw
 * the unsupported-feature error.
 */
package kd.bos.flydb.jdbc.client.result;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Map;

import kd.bos.flydb.jdbc.FlyDBStatement;
import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;

/**
 * A forward-only, read-only result over column definitions and the current row, each value held
 * as the text the server sent (null for SQL NULL). Subclasses move from row to row.
 */
public abstract class Result implements ResultSet {

    /**
     * May be null: close and CompleteResultSet both allow that, and getStatement then returns
     * null.
     */
    protected final FlyDBStatement statement;
    /**
     * 1-based column i is columns[i - 1]; getMetaData hands the same array to the metadata.
     */
    protected final ColumnDefinitionPacket[] columns;
    /** The current row, or null before the first and after the last row. */
    protected String[] row;
    /**
     * Once set, every getter and findColumn throw ResultSetClosed; nothing clears it.
     */
    private boolean closed;
    /**
     * Updated by every successful text() call, so it describes the last value read, including
     * reads made inside getObject.
     */
    private boolean wasNull;
    private int fetchSize;

    /**
     * Subclasses must set row themselves; until they do, every getter fails with NoCurrentRow.
     */
    protected Result(FlyDBStatement statement, ColumnDefinitionPacket[] columns) {
        this.statement = statement;
        this.columns = columns;
    }

    @Override
    public void close() throws SQLException {
        if (closed) return;
        // The flag is set before the statement is closed. FlyDBStatement.close closes its current
        // Result, which calls back into this method and returns at once instead of recursing.
        closed = true;
        row = null;
        // With closeOnCompletion set, closing the result also closes the statement, but not the
        // connection.
        if (statement != null && statement.isCloseOnCompletion()) statement.close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    protected void checkNotClosed() throws SQLException {
        if (closed) throw Exceptions.newSQLException(ErrorCode.ClientError_ResultSetClosed);
    }

    /** The text of a column of the current row; null is SQL NULL. */
    private String text(int columnIndex) throws SQLException {
        checkNotClosed();
        if (columnIndex < 1 || columnIndex > columns.length) {
            throw Exceptions.newSQLException(ErrorCode.ClientError_InvalidColumnIndex, columnIndex);
        }
        if (row == null) throw Exceptions.newSQLException(ErrorCode.ClientError_NoCurrentRow);
        String s = row[columnIndex - 1];
        // Only a read that passes every check updates wasNull; a read that throws leaves the
        // earlier value.
        wasNull = s == null;
        return s;
    }

    /**
     * The error carries the offending text and the target type's name, for example "abc" and
     * "int".
     */
    private static SQLException convertFail(String s, String type, Exception cause) {
        return Exceptions.newSQLException(ErrorCode.ClientError_ConvertFail, cause, s, type);
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Refers to the most recent column read, whichever getter read it.
        return wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        // No conversion is done: the server's text comes back as is, and null for SQL NULL.
        return text(columnIndex);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // "true" and "false" are accepted in any case. SQL NULL gives false, with wasNull set.
        if (s == null || "false".equalsIgnoreCase(s)) return false;
        if ("true".equalsIgnoreCase(s)) return true;
        // Other text is read as a number and is true unless it is zero. "1" and "-2" give true,
        // "0.00" gives false, and "yes" fails with ConvertFail for boolean.
        return number(s, "boolean").signum() != 0;
    }

    /**
     * Shared by the integer, boolean and BigDecimal getters. The text is trimmed first, so " 42 "
     * parses, and exponent forms such as "1E3" are accepted.
     */
    private static BigDecimal number(String s, String type) throws SQLException {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw convertFail(s, type, e);
        }
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // byteValue drops the fraction and keeps the low 8 bits with no range check: "2.9" gives 2
        // and "300" gives 44. SQL NULL gives 0.
        return s == null ? 0 : number(s, "byte").byteValue();
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // Narrows to 16 bits in the same way as getByte: "70000" gives 4464.
        return s == null ? 0 : number(s, "short").shortValue();
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // "12.7" gives 12, and "2147483648" wraps to -2147483648 because intValue keeps only the
        // low 32 bits.
        return s == null ? 0 : number(s, "int").intValue();
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // Follows the same rules with 64 bits; SQL NULL gives 0, with wasNull set.
        return s == null ? 0L : number(s, "long").longValue();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        // Reads a double first and narrows it, so text that parses as a double but lies beyond
        // float range becomes infinity.
        return (float) getDouble(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        if (s == null) return 0d;
        try {
            // Double.parseDouble also takes forms such as "NaN", "Infinity" and "1e-3"; other
            // non-numeric text fails with ConvertFail for double.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw convertFail(s, "double", e);
        }
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // Unlike the primitive getters, SQL NULL gives null here.
        return s == null ? null : number(s, "BigDecimal");
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal v = getBigDecimal(columnIndex);
        // Rounds half up: "2.345" at scale 2 gives 2.35, and "2.5" at scale 0 gives 3.
        return v == null ? null : v.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        if (s == null) return null;
        try {
            // a timestamp's text gives its date part
            int space = s.indexOf(' ');
            // Date.valueOf needs the yyyy-[m]m-[d]d form, so any other text, including a time
            // alone, fails with ConvertFail for Date.
            return Date.valueOf(space < 0 ? s : s.substring(0, space));
        } catch (IllegalArgumentException e) {
            throw convertFail(s, "Date", e);
        }
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        if (s == null) return null;
        try {
            // a timestamp's text gives its time part, without fractions
            int space = s.indexOf(' ');
            String t = space < 0 ? s : s.substring(space + 1);
            int dot = t.indexOf('.');
            // "10:20:30.5" becomes "10:20:30" before Time.valueOf, which needs hh:mm:ss. Date-only
            // text has no space and no time part, so it fails here with ConvertFail for Time.
            return Time.valueOf(dot < 0 ? t : t.substring(0, dot));
        } catch (IllegalArgumentException e) {
            throw convertFail(s, "Time", e);
        }
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        if (s == null) return null;
        // Text that contains a colon goes whole to Timestamp.valueOf, which needs a date and a
        // time. A time alone such as "10:20:30" has a colon but no date, so it fails with
        // ConvertFail for Timestamp.
        try {
            // a date's text is the start of its day
            return Timestamp.valueOf(s.indexOf(':') < 0 ? s + " 00:00:00" : s);
        } catch (IllegalArgumentException e) {
            throw convertFail(s, "Timestamp", e);
        }
    }

    /**
     * The Calendar is not used, so the value matches the getter without it; the same holds for the
     * time and timestamp forms and their label variants.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        String s = text(columnIndex);
        // SQL NULL returns null before the column type is looked at.
        if (s == null) return null;
        // Each branch calls a typed getter that reads the text again, so the checks and the
        // wasNull update run twice for one value. Example: an INTEGER column holding "42" returns
        // Integer 42, and one holding "4x" fails with ConvertFail for int.
        switch (columns[columnIndex - 1].getJdbcType()) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return getInt(columnIndex);
            case Types.BIGINT:
                return getLong(columnIndex);
            case Types.DECIMAL:
            case Types.NUMERIC:
                return getBigDecimal(columnIndex);
            case Types.REAL:
                // REAL gives a Float, while FLOAT and DOUBLE give a Double, matching
                // FlyDBResultSetMetaData.getColumnClassName.
                return getFloat(columnIndex);
            case Types.FLOAT:
            case Types.DOUBLE:
                return getDouble(columnIndex);
            case Types.BOOLEAN:
            case Types.BIT:
                return getBoolean(columnIndex);
            case Types.DATE:
                return getDate(columnIndex);
            case Types.TIME:
                return getTime(columnIndex);
            case Types.TIMESTAMP:
                return getTimestamp(columnIndex);
            case Types.NULL:
                // A NULL-typed column gives null even when the server sent text.
                return null;
            default:
                // Any type not listed above, such as VARCHAR, returns the text unchanged.
                return s;
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // The boxed primitive getters turn SQL NULL into 0 or false; the wasNull check at the end
        // turns that back into null. Example: an INTEGER column holding NULL, read as
        // Integer.class, gives null rather than 0.
        Object v;
        if (type == String.class) {
            v = getString(columnIndex);
        } else if (type == Integer.class) {
            v = getInt(columnIndex);
        } else if (type == Long.class) {
            v = getLong(columnIndex);
        } else if (type == Short.class) {
            v = getShort(columnIndex);
        } else if (type == Byte.class) {
            v = getByte(columnIndex);
        } else if (type == Boolean.class) {
            v = getBoolean(columnIndex);
        } else if (type == Float.class) {
            v = getFloat(columnIndex);
        } else if (type == Double.class) {
            v = getDouble(columnIndex);
        } else if (type == BigDecimal.class) {
            v = getBigDecimal(columnIndex);
        } else if (type == Date.class) {
            v = getDate(columnIndex);
        } else if (type == Time.class) {
            v = getTime(columnIndex);
        } else if (type == Timestamp.class) {
            v = getTimestamp(columnIndex);
        } else if (type == LocalDate.class) {
            // The java.time values are built from the java.sql ones, so they go through the same
            // parsing and fail with the same errors.
            Date d = getDate(columnIndex);
            v = d == null ? null : d.toLocalDate();
        } else if (type == LocalTime.class) {
            Time t = getTime(columnIndex);
            v = t == null ? null : t.toLocalTime();
        } else if (type == LocalDateTime.class) {
            Timestamp t = getTimestamp(columnIndex);
            v = t == null ? null : t.toLocalDateTime();
        } else if (type == Object.class) {
            v = getObject(columnIndex);
        } else {
            // An unlisted class fails before the column is read, so wasNull keeps its earlier
            // value.
            throw Exceptions.newUnsupportedFeature("Unsupported getObject(int columnIndex, Class<T> type) for " + type.getName());
        }
        // Each branch yields an instance of the requested class or null, so the cast succeeds. For
        // Object.class, the value's class is the one getObject chose from the JDBC type.
        return wasNull ? null : type.cast(v);
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // Matching ignores case, and the first match wins. With columns ID then id, "Id" gives 1;
        // an unknown label throws ColumnNotFound. The returned index is 1-based.
        checkNotClosed();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getName().equalsIgnoreCase(columnLabel)) return i + 1;
        }
        throw Exceptions.newSQLException(ErrorCode.ClientError_ColumnNotFound, columnLabel);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Every label getter resolves the label first, so an unknown label fails with
        // ColumnNotFound before the row is checked.
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // works after close too: it reads only the column definitions
        return new FlyDBResultSetMetaData(columns);
    }

    @Override
    public Statement getStatement() throws SQLException {
        // Null when the result was built without a statement.
        return statement;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Warnings are never collected, so this returns null and clearWarnings has nothing to
        // clear.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // FETCH_FORWARD is accepted without effect; any other direction throws.
        if (direction != FETCH_FORWARD) throw Exceptions.newUnsupportedFeature("Unsupported setFetchDirection(int direction) other than FETCH_FORWARD");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        // Forward-only; the positioning methods further down all throw.
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        return HOLD_CURSORS_OVER_COMMIT;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds only when iface is a type this object already is.
        if (iface.isInstance(this)) return iface.cast(this);
        throw Exceptions.newSQLException(ErrorCode.ClientError_UnwrapFail, iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * Type maps are not supported; getObject without a map converts by JDBC type instead.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getObject(int columnIndex, Map<String, Class<?>> map)");
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getObject(String columnLabel, Map<String, Class<?>> map)");
    }

    /**
     * The byte and stream getters throw; values are held only as text, which getString returns.
     */
    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getBytes(int columnIndex)");
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getAsciiStream(int columnIndex)");
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getUnicodeStream(int columnIndex)");
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getBinaryStream(int columnIndex)");
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getBytes(String columnLabel)");
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getAsciiStream(String columnLabel)");
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getUnicodeStream(String columnLabel)");
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getBinaryStream(String columnLabel)");
    }

    /**
     * Named cursors do not exist here, so the call throws.
     */
    @Override
    public String getCursorName() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getCursorName()");
    }

    /**
     * Character streams are not offered; getString returns the same text.
     */
    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getCharacterStream(int columnIndex)");
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getCharacterStream(String columnLabel)");
    }

    /**
     * next() in a subclass is the only way to move; every positioning method throws, which matches
     * TYPE_FORWARD_ONLY.
     */
    @Override
    public void beforeFirst() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported beforeFirst()");
    }

    @Override
    public void afterLast() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported afterLast()");
    }

    @Override
    public boolean first() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported first()");
    }

    @Override
    public boolean last() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported last()");
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported absolute(int row)");
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported relative(int rows)");
    }

    @Override
    public boolean previous() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported previous()");
    }

    /**
     * Rows are never changed through this result, so the change-detection calls throw.
     */
    @Override
    public boolean rowUpdated() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported rowUpdated()");
    }

    @Override
    public boolean rowInserted() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported rowInserted()");
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported rowDeleted()");
    }

    /**
     * Every update method from here to the end of the class throws, which matches
     * CONCUR_READ_ONLY.
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNull(int columnIndex)");
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBoolean(int columnIndex, boolean x)");
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateByte(int columnIndex, byte x)");
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateShort(int columnIndex, short x)");
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateInt(int columnIndex, int x)");
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateLong(int columnIndex, long x)");
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateFloat(int columnIndex, float x)");
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateDouble(int columnIndex, double x)");
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBigDecimal(int columnIndex, BigDecimal x)");
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateString(int columnIndex, String x)");
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBytes(int columnIndex, byte[] x)");
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateDate(int columnIndex, Date x)");
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateTime(int columnIndex, Time x)");
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateTimestamp(int columnIndex, Timestamp x)");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateAsciiStream(int columnIndex, InputStream x, int length)");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBinaryStream(int columnIndex, InputStream x, int length)");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateCharacterStream(int columnIndex, Reader reader, int length)");
    }

    @Override
    public void updateObject(int columnIndex, Object x, int targetSqlType) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateObject(int columnIndex, Object x, int targetSqlType)");
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateObject(int columnIndex, Object x)");
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNull(String columnLabel)");
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBoolean(String columnLabel, boolean x)");
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateByte(String columnLabel, byte x)");
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateShort(String columnLabel, short x)");
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateInt(String columnLabel, int x)");
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateLong(String columnLabel, long x)");
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateFloat(String columnLabel, float x)");
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateDouble(String columnLabel, double x)");
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBigDecimal(String columnLabel, BigDecimal x)");
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateString(String columnLabel, String x)");
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBytes(String columnLabel, byte[] x)");
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateDate(String columnLabel, Date x)");
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateTime(String columnLabel, Time x)");
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateTimestamp(String columnLabel, Timestamp x)");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateAsciiStream(String columnLabel, InputStream x, int length)");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBinaryStream(String columnLabel, InputStream x, int length)");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateCharacterStream(String columnLabel, Reader reader, int length)");
    }

    @Override
    public void updateObject(String columnLabel, Object x, int targetSqlType) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateObject(String columnLabel, Object x, int targetSqlType)");
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateObject(String columnLabel, Object x)");
    }

    /**
     * Inserting, updating, deleting, refreshing and insert-row navigation all throw for the same
     * reason.
     */
    @Override
    public void insertRow() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported insertRow()");
    }

    @Override
    public void updateRow() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateRow()");
    }

    @Override
    public void deleteRow() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported deleteRow()");
    }

    @Override
    public void refreshRow() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported refreshRow()");
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported cancelRowUpdates()");
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported moveToInsertRow()");
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported moveToCurrentRow()");
    }

    /**
     * Refs, LOBs and arrays are not built; such a column's text, if the server sent any, is still
     * readable with getString.
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getRef(int columnIndex)");
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getBlob(int columnIndex)");
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getClob(int columnIndex)");
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getArray(int columnIndex)");
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getRef(String columnLabel)");
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getBlob(String columnLabel)");
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getClob(String columnLabel)");
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getArray(String columnLabel)");
    }

    /**
     * URL values are not parsed; getString returns the text.
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getURL(int columnIndex)");
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getURL(String columnLabel)");
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateRef(int columnIndex, Ref x)");
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateRef(String columnLabel, Ref x)");
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBlob(int columnIndex, Blob x)");
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBlob(String columnLabel, Blob x)");
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateClob(int columnIndex, Clob x)");
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateClob(String columnLabel, Clob x)");
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateArray(int columnIndex, Array x)");
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateArray(String columnLabel, Array x)");
    }

    /**
     * Row ids are not supported, for reading or updating.
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getRowId(int columnIndex)");
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getRowId(String columnLabel)");
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateRowId(int columnIndex, RowId x)");
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateRowId(String columnLabel, RowId x)");
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNString(int columnIndex, String x)");
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNString(String columnLabel, String x)");
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNClob(int columnIndex, NClob x)");
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNClob(String columnLabel, NClob x)");
    }

    /**
     * NClob values are not built, so this throws like the other LOB getters.
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getNClob(int columnIndex)");
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getNClob(String columnLabel)");
    }

    /**
     * SQLXML values are not built, so this throws.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getSQLXML(int columnIndex)");
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getSQLXML(String columnLabel)");
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateSQLXML(int columnIndex, SQLXML x)");
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateSQLXML(String columnLabel, SQLXML x)");
    }

    /**
     * getNString throws even though getString reads the same text, so callers must use getString.
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getNString(int columnIndex)");
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getNString(String columnLabel)");
    }

    /**
     * National character streams are not offered; getString returns the text.
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getNCharacterStream(int columnIndex)");
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getNCharacterStream(String columnLabel)");
    }

    /**
     * The length-taking stream and LOB updaters that follow throw like the other update methods.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNCharacterStream(int columnIndex, Reader reader, long length)");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNCharacterStream(String columnLabel, Reader reader, long length)");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateAsciiStream(int columnIndex, InputStream x, long length)");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBinaryStream(int columnIndex, InputStream x, long length)");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateCharacterStream(int columnIndex, Reader reader, long length)");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateAsciiStream(String columnLabel, InputStream x, long length)");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBinaryStream(String columnLabel, InputStream x, long length)");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateCharacterStream(String columnLabel, Reader reader, long length)");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBlob(int columnIndex, InputStream x, long length)");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBlob(String columnLabel, InputStream x, long length)");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateClob(int columnIndex, Reader reader, long length)");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateClob(String columnLabel, Reader reader, long length)");
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNClob(int columnIndex, Reader reader, long length)");
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNClob(String columnLabel, Reader reader, long length)");
    }

    /**
     * The forms without a length throw as well.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNCharacterStream(int columnIndex, Reader reader)");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNCharacterStream(String columnLabel, Reader reader)");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateAsciiStream(int columnIndex, InputStream x)");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBinaryStream(int columnIndex, InputStream x)");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateCharacterStream(int columnIndex, Reader reader)");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateAsciiStream(String columnLabel, InputStream x)");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBinaryStream(String columnLabel, InputStream x)");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateCharacterStream(String columnLabel, Reader reader)");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBlob(int columnIndex, InputStream x)");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateBlob(String columnLabel, InputStream x)");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateClob(int columnIndex, Reader reader)");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateClob(String columnLabel, Reader reader)");
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNClob(int columnIndex, Reader reader)");
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported updateNClob(String columnLabel, Reader reader)");
    }
}
