// Stands in for the host platform's class kd.bos.db.DB (only the members flydb calls).
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.xdb.XDBConfig;

/**
 * Runs SQL on the host's database (see {@link HostDatabase}); every route leads to it.
 */
public class DB {
    private static final String DIALECT_PREFIX = "/*dialect*/";

    /**
     * Runs a query with its ? parameters and returns all its rows, read before returning, so the data set stays
     * readable after the connection and any thread read context are closed. Columns are named by their labels.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        String text = sql.startsWith(DIALECT_PREFIX) ? sql.substring(DIALECT_PREFIX.length()) : sql;
        try (Connection connection = HostDatabase.getConnection();
             PreparedStatement statement = connection.prepareStatement(text)) {
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                int count = metaData.getColumnCount();
                String[] names = new String[count];
                DataType[] types = new DataType[count];
                for (int i = 0; i < count; i++) {
                    names[i] = metaData.getColumnLabel(i + 1);
                    types[i] = toDataType(metaData.getColumnType(i + 1));
                }
                RowMeta rowMeta = new RowMeta(names, types);
                List<Row> rows = new ArrayList<>();
                while (resultSet.next()) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        values[i] = resultSet.getObject(i + 1);
                    }
                    rows.add(new SettableArrayRow(rowMeta, values, false));
                }
                return new ListDataSet(rowMeta, rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(algoKey + ": " + e.getMessage() + " [" + text + "]", e);
        }
    }

    public static ThreadReadWriteContext beginThreadRead() {
        return new ThreadReadWriteContext();
    }

    public static boolean isSharded(String tableName) {
        return XDBConfig.getTableManager().getShardingTable(tableName).length > 0;
    }

    /**
     * Runs the action with the table manager of the route's database at hand; this stand-in has one.
     */
    public static <T> T __setupExtContextForUsingXdbTableManager(DBRoute route, boolean withSharding, Supplier<T> action) {
        return action.get();
    }

    private static DataType toDataType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return DataType.IntegerType;
            case Types.BIGINT:
                return DataType.LongType;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return DataType.BigDecimalType;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return DataType.StringType;
            case Types.DATE:
                return DataType.DateType;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.TimestampType;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BooleanType;
            case Types.NULL:
                return DataType.NullType;
            default:
                return DataType.UnknownType;
        }
    }

    /**
     * Rows already read into memory.
     */
    private static final class ListDataSet implements DataSet {
        private final RowMeta rowMeta;
        private List<Row> rows;
        private int position;

        ListDataSet(RowMeta rowMeta, List<Row> rows) {
            this.rowMeta = rowMeta;
            this.rows = rows;
        }

        @Override
        public RowMeta getRowMeta() {
            return rowMeta;
        }

        @Override
        public boolean hasNext() {
            return rows != null && position < rows.size();
        }

        @Override
        public Row next() {
            if (!hasNext()) {
                throw new java.util.NoSuchElementException();
            }
            return rows.get(position++);
        }

        @Override
        public void close() {
            rows = null;
        }
    }
}
