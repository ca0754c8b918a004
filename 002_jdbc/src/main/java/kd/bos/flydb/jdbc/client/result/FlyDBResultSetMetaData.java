/*
 * Answers column questions for a result from the ColumnDefinitionPacket array it was given. Name,
 * JDBC type and type name come straight from each definition. The Java class name and signedness
 * are derived from the JDBC type, and the remaining questions get fixed answers. Every per-column
 * method checks the 1-based index first, so a bad index throws even where the answer does not
 * depend on the column.
 */
package kd.bos.flydb.jdbc.client.result;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;

/**
 * The columns of a result, as the server defined them.
 */
public class FlyDBResultSetMetaData implements ResultSetMetaData {

    /**
     * The same array the Result holds; nothing here changes it.
     */
    private final ColumnDefinitionPacket[] columns;

    public FlyDBResultSetMetaData(ColumnDefinitionPacket[] columns) {
        this.columns = columns;
    }

    /**
     * Columns are numbered from 1. With three columns, 1..3 are valid, while 0 or 4 throw
     * InvalidColumnIndex naming the index.
     */
    private ColumnDefinitionPacket column(int column) throws SQLException {
        if (column < 1 || column > columns.length) throw Exceptions.newSQLException(ErrorCode.ClientError_InvalidColumnIndex, column);
        return columns[column - 1];
    }

    @Override
    public int getColumnCount() throws SQLException {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // No separate label is kept, so the label is the column name.
        return column(column).getName();
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return column(column).getJdbcType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return column(column).getTypeName();
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        // Names the class that Result.getObject returns for each JDBC type, so a caller can cast
        // getObject's value to it. Example: REAL gives java.lang.Float, NULL gives
        // java.lang.Object, and any type not listed gives java.lang.String.
        switch (getColumnType(column)) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return BigDecimal.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class.getName();
            case Types.DATE:
                return Date.class.getName();
            case Types.TIME:
                return Time.class.getName();
            case Types.TIMESTAMP:
                return Timestamp.class.getName();
            case Types.NULL:
                return Object.class.getName();
            default:
                return String.class.getName();
        }
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        // The call only validates the index; its return value is not used.
        column(column);
        return false;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // True only for columns read as strings, which are the types outside the switch in
        // getColumnClassName.
        return String.class.getName().equals(getColumnClassName(column));
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        column(column);
        // Nullability is not tracked, so every column reports unknown.
        return columnNullableUnknown;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        // Numeric types are signed. BIT, BOOLEAN, date-time and string types all report false.
        switch (getColumnType(column)) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        column(column);
        // No width is tracked, so the largest int is reported for every column.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        column(column);
        // Schema, table and catalog names are not tracked, so each is reported as an empty string.
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        column(column);
        // Precision and scale are reported as 0 for every column.
        return 0;
    }

    @Override
    public int getScale(int column) throws SQLException {
        column(column);
        return 0;
    }

    @Override
    public String getTableName(int column) throws SQLException {
        column(column);
        return "";
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        column(column);
        // Read-only matches Result, whose update methods all throw; isWritable and
        // isDefinitelyWritable are false for the same reason.
        return true;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        column(column);
        return false;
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
}
