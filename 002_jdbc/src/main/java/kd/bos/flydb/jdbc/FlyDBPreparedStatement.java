/*
 * Implements a JDBC prepared statement whose SQL is split around its placeholders once, in the
 * constructor. Each typed setter stores a Parameter, pairing the value with the encoder for its
 * Java type, at slot index-1 of a ParameterList sized to the placeholder count. executeQuery sends
 * one QueryWithParametersPacket made from the parsed SQL, the current parameters, the fetch size,
 * the query timeout and the connection id. It then keeps the first returned entry as the current
 * result, which getMetaData reads afterwards. setObject turns a Java value plus a java.sql.Types
 * code into a call to one of the typed setters, parsing text or narrowing numbers on the way.
 */
package kd.bos.flydb.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import kd.bos.flydb.jdbc.client.result.CompleteResultSet;
import kd.bos.flydb.jdbc.client.result.Result;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.packet.client.QueryWithParametersPacket;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;
import kd.bos.flydb.jdbc.util.ClientParser;
import kd.bos.flydb.jdbc.util.ParameterList;
import kd.bos.flydb.jdbc.util.encode.BigDecimalEncoder;
import kd.bos.flydb.jdbc.util.encode.BooleanEncoder;
import kd.bos.flydb.jdbc.util.encode.ByteEncoder;
import kd.bos.flydb.jdbc.util.encode.DateEncoder;
import kd.bos.flydb.jdbc.util.encode.DoubleEncoder;
import kd.bos.flydb.jdbc.util.encode.FloatEncoder;
import kd.bos.flydb.jdbc.util.encode.IntegerEncoder;
import kd.bos.flydb.jdbc.util.encode.LongEncoder;
import kd.bos.flydb.jdbc.util.encode.ShortEncoder;
import kd.bos.flydb.jdbc.util.encode.StringEncoder;
import kd.bos.flydb.jdbc.util.encode.TimeEncoder;
import kd.bos.flydb.jdbc.util.encode.TimestampEncoder;
import kd.bos.flydb.jdbc.util.parameter.Parameter;
import kd.bos.flydb.jdbc.util.parameter.ParameterWithCalendar;

/**
 * Builds on FlyDBStatement, which supplies the connection, fetchSize, queryTimeout, results and
 * currResult fields and the checkNotClosed method used here.
 */
public class FlyDBPreparedStatement extends FlyDBStatement implements PreparedStatement {

    private final String sql;
    /**
     * Holds the SQL split around its placeholders. Every QueryWithParametersPacket built by
     * executeInternal receives this same parser, so every run of the statement uses the same
     * parsed SQL.
     */
    private ClientParser parser;
    /**
     * Has one slot per placeholder, sized from the parser's count. The setters write slot index-1,
     * so placeholder 1 lives at slot 0, and executeInternal sends this list with each query.
     */
    private ParameterList parameters;

    /**
     * Parsing and sizing happen here, before any setter can run, so each setX call finds the list
     * already built. The execute(String ...) forms further down refuse a new SQL string, so the
     * statement keeps this SQL.
     */
    public FlyDBPreparedStatement(FlyDBConnection connection, String sql, int fetchSize) {
        super(connection, fetchSize);
        this.sql = sql;
        // The placeholders are counted once, here, so their count is fixed for the life of the
        // statement. With false, a backslash inside '...' escapes the next character.
        parser = ClientParser.parameterParts(sql, false);
        parameters = new ParameterList(parser.getParamCount());
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        try {
            executeInternal();
            // remove(0) also takes this entry out of results, leaving only the entries after it
            // there, while currResult keeps it for getMetaData.
            currResult = results.remove(0);
            if (currResult instanceof Result) return (Result) currResult;
            // When the first entry is not a Result, the caller gets an empty CompleteResultSet
            // with zero column definitions over a zero-length buffer instead of null.
            return new CompleteResultSet(this, new ColumnDefinitionPacket[0], new StandardReadableByteBuf(new byte[0], 0));
        } catch (Exception e) {
            throw Exceptions.wrap(e);
        }
    }

    /**
     * The closed check comes first, so a closed statement never reaches the client. The packet is
     * built at call time from the current contents of the parameter list, and the list the client
     * returns replaces results.
     */
    private void executeInternal() throws SQLException {
        checkNotClosed();
        results = connection.getClient().execute(new QueryWithParametersPacket(parser, parameters, fetchSize, queryTimeout, connection.getConnectionId()), this, fetchSize);
    }

    @Override
    public void addBatch() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported addBatch()");
    }

    @Override
    public void clearParameters() throws SQLException {
        parameters.clear();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        if (currResult instanceof Result) return ((Result) currResult).getMetaData();
        throw Exceptions.newSQLException(ErrorCode.ClientError_GetMetaDataBeforeQuery);
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported getParameterMetaData()");
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, Parameter.NULL_PARAMETER);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(BooleanEncoder.INSTANCE, x));
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(ByteEncoder.INSTANCE, x));
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(ShortEncoder.INSTANCE, x));
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(IntegerEncoder.INSTANCE, x));
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(LongEncoder.INSTANCE, x));
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(FloatEncoder.INSTANCE, x));
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(DoubleEncoder.INSTANCE, x));
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        checkIndex(parameterIndex);
        // A null BigDecimal is stored as a Parameter holding null, not as NULL_PARAMETER. The same
        // holds for setString and the date, time and timestamp setters.
        parameters.set(parameterIndex - 1, new Parameter<>(BigDecimalEncoder.INSTANCE, x));
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(StringEncoder.INSTANCE, x));
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        checkIndex(parameterIndex);
        throw Exceptions.newUnsupportedFeature("Unsupported setBytes(int parameterIndex, byte[] x)");
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        checkIndex(parameterIndex);
        // The value is stored as given. DateEncoder, TimeEncoder and TimestampEncoder each serve
        // one of these three setters, and also the Calendar overloads further down.
        parameters.set(parameterIndex - 1, new Parameter<>(DateEncoder.INSTANCE, x));
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(TimeEncoder.INSTANCE, x));
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new Parameter<>(TimestampEncoder.INSTANCE, x));
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Unlike setBytes, the stream, LOB, Ref, Array, URL and RowId setters throw without
        // checking the index first.
        throw Exceptions.newUnsupportedFeature("Unsupported setAsciiStream(int parameterIndex, InputStream x, int length)");
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setUnicodeStream(int parameterIndex, InputStream x, int length)");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setBinaryStream(int parameterIndex, InputStream x, int length)");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        setInternalObject(parameterIndex, x, targetSqlType, null);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        setInternalObject(parameterIndex, x, defaultSqlType(x), null);
    }

    /**
     * The target type that setObject(index, x) converts to: the SQL type of x's Java class, or null
     * for a class that setInternalObject does not take.
     */
    private static Integer defaultSqlType(Object x) {
        // Character is grouped with String so that both take the same text conversion path in
        // setInternalObject.
        if (x instanceof String || x instanceof Character) {
            return Types.VARCHAR;
        } else if (x instanceof Byte) {
            return Types.TINYINT;
        } else if (x instanceof Short) {
            return Types.SMALLINT;
        } else if (x instanceof Integer) {
            return Types.INTEGER;
        } else if (x instanceof Long) {
            return Types.BIGINT;
        } else if (x instanceof Float) {
            return Types.REAL;
        } else if (x instanceof Double) {
            return Types.DOUBLE;
        } else if (x instanceof Number) {
            return Types.DECIMAL;
        } else if (x instanceof byte[]) {
            return Types.VARBINARY;
        }
        // Boolean, java.sql.Date and any other unlisted class get null here, so setObject(index,
        // x) on them ends in the final exception of setInternalObject.
        return null;
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setCharacterStream(int parameterIndex, Reader reader, int length)");
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setRef(int parameterIndex, Ref x)");
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setBlob(int parameterIndex, Blob x)");
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setClob(int parameterIndex, Clob x)");
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setArray(int parameterIndex, Array x)");
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new ParameterWithCalendar(DateEncoder.INSTANCE, x, cal));
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new ParameterWithCalendar(TimeEncoder.INSTANCE, x, cal));
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, new ParameterWithCalendar(TimestampEncoder.INSTANCE, x, cal));
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkIndex(parameterIndex);
        parameters.set(parameterIndex - 1, Parameter.NULL_PARAMETER);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setURL(int parameterIndex, URL x)");
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setRowId(int parameterIndex, RowId x)");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setNString(int parameterIndex, String value)");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setNCharacterStream(int parameterIndex, Reader value, long length)");
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setNClob(int parameterIndex, NClob value)");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setClob(int parameterIndex, Reader reader, long length)");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setBlob(int parameterIndex, InputStream inputStream, long length)");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setNClob(int parameterIndex, Reader reader, long length)");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setSQLXML(int parameterIndex, SQLXML xmlObject)");
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        setInternalObject(parameterIndex, x, targetSqlType, (long) scaleOrLength);
    }

    /**
     * Converts obj in four steps: the index check, the null check, rejection of type codes never
     * encoded, then a dispatch on obj's class (String or Character, Number, byte[]) and within
     * that on targetSqlType. Each successful path ends in a return, so leaving the if-chain means
     * nothing matched.
     */
    private void setInternalObject(int parameterIndex, Object obj, Integer targetSqlType, Long scaleOrLength) throws SQLException {
        checkIndex(parameterIndex);
        // Null is stored before the type is looked at. For example, setObject(1, null,
        // Types.ARRAY) stores a null instead of failing as an unsupported type.
        if (obj == null) {
            parameters.set(parameterIndex - 1, Parameter.NULL_PARAMETER);
            return;
        }
        if (targetSqlType != null) {
            // These codes are rejected for any non-null value before its class is examined.
            switch (targetSqlType) {
                case Types.ROWID:
                case Types.DATALINK:
                case Types.JAVA_OBJECT:
                case Types.STRUCT:
                case Types.ARRAY:
                case Types.REF:
                case Types.SQLXML:
                    throw new SQLException("Type not supported");
            }

            if (obj instanceof String || obj instanceof Character) {
                // BLOB gets its own message naming string or character. Other unmatched codes fall
                // to the default case below.
                if (targetSqlType == Types.BLOB) {
                    throw new SQLException(String.format("Cannot convert a %s to a Blob", obj instanceof String ? "string" : "character"));
                }
                // A Character becomes a one-character String, so both kinds share one switch.
                final String str = obj instanceof String ? (String) obj : ((Character) obj).toString();
                // Short.parseShort, Integer.parseInt, Long.parseLong, Float.parseFloat,
                // Double.parseDouble, Byte.parseByte and new BigDecimal throw
                // NumberFormatException on bad text. The valueOf methods of Date, Time and
                // Timestamp throw IllegalArgumentException. NumberFormatException extends
                // IllegalArgumentException, so the single catch below covers every case.
                try {
                    switch (targetSqlType) {
                        case Types.CHAR:
                        case Types.NCHAR:
                        case Types.LONGVARCHAR:
                        case Types.LONGNVARCHAR:
                        case Types.VARCHAR:
                        case Types.NVARCHAR:
                        case Types.CLOB:
                        case Types.NCLOB:
                            this.setString(parameterIndex, str);
                            return;
                        case Types.SMALLINT:
                            // The integer parsers take the text strictly. For example,
                            // setObject(1, " 12", Types.SMALLINT) fails because of the leading
                            // space, and "70000" fails because it is out of short range.
                            this.setShort(parameterIndex, Short.parseShort(str));
                            return;
                        case Types.INTEGER:
                            this.setInt(parameterIndex, Integer.parseInt(str));
                            return;
                        case Types.BIGINT:
                            this.setLong(parameterIndex, Long.parseLong(str));
                            return;
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                            // new BigDecimal(str) keeps every digit and the scale of the text, so
                            // "1.50" stays 1.50 rather than becoming 1.5.
                            this.setBigDecimal(parameterIndex, new BigDecimal(str));
                            return;
                        case Types.REAL:
                            this.setFloat(parameterIndex, Float.parseFloat(str));
                            return;
                        case Types.FLOAT:
                        case Types.DOUBLE:
                            this.setDouble(parameterIndex, Double.parseDouble(str));
                            return;
                        case Types.BOOLEAN:
                        case Types.BIT:
                            // Only "false" in any letter case, and "0", give false. Every other
                            // text, including "", "no", "off" and "1", gives true.
                            this.setBoolean(parameterIndex, !("false".equalsIgnoreCase(str) || "0".equals(str)));
                            return;
                        case Types.TINYINT:
                            this.setByte(parameterIndex, Byte.parseByte(str));
                            return;
                        case Types.DATE:
                            // Date.valueOf expects yyyy-[m]m-[d]d and Time.valueOf expects
                            // hh:mm:ss. Any other layout throws IllegalArgumentException, which
                            // the catch below turns into an SQLException.
                            this.setDate(parameterIndex, Date.valueOf(str));
                            return;
                        case Types.TIME:
                            this.setTime(parameterIndex, Time.valueOf(str));
                            return;
                        case Types.TIMESTAMP:
                            // a zero date is sent as null
                            if (str.startsWith("0000-00-00")) {
                                this.setTimestamp(parameterIndex, null);
                                return;
                            }
                            this.setTimestamp(parameterIndex, Timestamp.valueOf(str));
                            return;
                        default:
                            // This SQLException is not an IllegalArgumentException, so it passes
                            // the catch below unchanged. The message shows the type as its int
                            // code. For example, "abc" with Types.BINARY reads Could not convert
                            // [abc] to -2.
                            throw new SQLException(String.format("Could not convert [%s] to %s", str, targetSqlType));
                    }
                } catch (IllegalArgumentException e) {
                    // The rethrow adds SQLState HY000 and keeps the parse exception as its cause.
                    // For example, "12x" with Types.INTEGER gives Could not convert [12x] to
                    // java.sql.Type 4.
                    throw new SQLException(String.format("Could not convert [%s] to java.sql.Type %s", str, targetSqlType), "HY000", e);
                }
            } else if (obj instanceof Number) {
                Number number = (Number) obj;
                // Narrowing uses the primitive accessors of Number, which truncate and wrap
                // without raising an error. Integer 300 to TINYINT gives byteValue 44, Long 70000
                // to SMALLINT gives 4464, and Double 3.9 to INTEGER gives 3.
                switch (targetSqlType) {
                    case Types.TINYINT:
                        this.setByte(parameterIndex, number.byteValue());
                        return;
                    case Types.SMALLINT:
                        this.setShort(parameterIndex, number.shortValue());
                        return;
                    case Types.INTEGER:
                        this.setInt(parameterIndex, number.intValue());
                        return;
                    case Types.BIGINT:
                        this.setLong(parameterIndex, number.longValue());
                        return;
                    case Types.BOOLEAN:
                    case Types.BIT:
                        // The test is on shortValue, so for integer types only the low 16 bits
                        // count. Integer 65536 has shortValue 0 and gives false, and Double 0.5
                        // truncates to 0 and also gives false.
                        this.setBoolean(parameterIndex, number.shortValue() != 0);
                        return;
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                        // A BigDecimal or BigInteger keeps its exact value here. Other numbers are
                        // sent as double or as long, as the branches below show.
                        if (obj instanceof BigDecimal) {
                            this.setBigDecimal(parameterIndex, (BigDecimal) obj);
                        } else if ((obj instanceof Double) || (obj instanceof Float)) {
                            // floating point values are sent as double, other numbers as long
                            this.setDouble(parameterIndex, number.doubleValue());
                        } else if (obj instanceof BigInteger) {
                            this.setBigDecimal(parameterIndex, new BigDecimal((BigInteger) obj));
                        } else {
                            // Integer types and any other Number subclass go through longValue().
                            this.setLong(parameterIndex, number.longValue());
                        }
                        return;
                    case Types.REAL:
                        this.setFloat(parameterIndex, number.floatValue());
                        return;
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        this.setDouble(parameterIndex, number.doubleValue());
                        return;
                    case Types.CHAR:
                    case Types.VARCHAR:
                        // Only CHAR and VARCHAR take a number as text; NCHAR, NVARCHAR and
                        // LONGVARCHAR reach the default case. The stored text is toString's
                        // output, so Double 1e20 becomes "1.0E20".
                        this.setString(parameterIndex, number.toString());
                        return;
                    default:
                        // No catch surrounds the Number branch, so this exception carries no
                        // SQLState and no cause.
                        throw new SQLException(String.format("Could not convert [%s] to %s", number, targetSqlType));
                }
            } else if (obj instanceof byte[]) {
                // Only these three binary codes pass, and the array goes to setBytes as it is. Any
                // other code, BLOB included, throws the message below.
                if (targetSqlType == Types.BINARY || targetSqlType == Types.VARBINARY || targetSqlType == Types.LONGVARBINARY) {
                    this.setBytes(parameterIndex, (byte[]) obj);
                    return;
                } else {
                    throw new SQLException("Can only convert a byte[] to BINARY, VARBINARY, LONGVARBINARY type");
                }
            }
        }
        // This is reached when no target type was given, as in setObject(index, x) with a value of
        // another class, or when obj is not a String, Character, Number or byte[]. The message names
        // the Java class of obj.
        throw new SQLException(String.format("Type %s not supported type", obj.getClass().getName()));
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setAsciiStream(int parameterIndex, InputStream x, long length)");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setBinaryStream(int parameterIndex, InputStream x, long length)");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setCharacterStream(int parameterIndex, Reader reader, long length)");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setAsciiStream(int parameterIndex, InputStream x)");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setBinaryStream(int parameterIndex, InputStream x)");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setCharacterStream(int parameterIndex, Reader reader)");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setNCharacterStream(int parameterIndex, Reader value)");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setClob(int parameterIndex, Reader reader)");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setBlob(int parameterIndex, InputStream inputStream)");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported setNClob(int parameterIndex, Reader reader)");
    }

    private void checkIndex(int index) throws SQLException {
        // Rejects 0 and negative indexes: JDBC numbers placeholders from 1, and index-1 would
        // otherwise be negative. The error carries the rejected index.
        if (index <= 0) throw Exceptions.newSQLException(ErrorCode.ClientError_WrongParameterIndex, index);
    }

    @Override
    public boolean execute() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported execute()");
    }

    @Override
    public int executeUpdate() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeUpdate()");
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("executeQuery(String sql) cannot be called on preparedStatement.");
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("executeUpdate(String sql) cannot be called on preparedStatement.");
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("execute(String sql) cannot be called on preparedStatement.");
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw Exceptions.newUnsupportedFeature("addBatch(String sql) cannot be called on preparedStatement.");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw Exceptions.newUnsupportedFeature("Unsupported executeBatch()");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw Exceptions.newUnsupportedFeature("executeUpdate(String sql, int autoGeneratedKeys) cannot be called on preparedStatement.");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw Exceptions.newUnsupportedFeature("executeUpdate(String sql, int[] columnIndexes) cannot be called on preparedStatement.");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw Exceptions.newUnsupportedFeature("executeUpdate(String sql, String[] columnNames) cannot be called on preparedStatement.");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw Exceptions.newUnsupportedFeature("execute(String sql, int autoGeneratedKeys) cannot be called on preparedStatement.");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw Exceptions.newUnsupportedFeature("execute(String sql, int[] columnIndexes) cannot be called on preparedStatement.");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw Exceptions.newUnsupportedFeature("execute(String sql, String[] columnNames) cannot be called on preparedStatement.");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw Exceptions.newSQLException(ErrorCode.ClientError_UnwrapFail, iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
