package kd.bos.flydb.jdbc.client.result;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.jdbc.FlyDBStatement;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.packet.server.ColumnDefinitionPacket;

/**
 * A result whose rows have all been received: every row from the buffer's position up to its
 * limit, one string (or null) per column.
 */
public class CompleteResultSet extends Result {

    private final List<String[]> rows = new ArrayList<>();
    /** 0 before the first row, rows.size() + 1 after the last. */
    private int index;

    public CompleteResultSet(FlyDBStatement statement, ColumnDefinitionPacket[] columns, StandardReadableByteBuf buf) {
        super(statement, columns);
        // with no columns a row takes no bytes, so no row is read
        while (columns.length > 0 && buf.readableBytes() > 0) {
            String[] r = new String[columns.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = buf.readLengthEncodedString();
            }
            rows.add(r);
        }
        int maxRows = statement == null ? 0 : statement.getMaxRows();
        // The row limit is applied on the client after every row has arrived. For example, maxRows
        // 100 with 250 rows received keeps the first 100.
        if (maxRows > 0 && rows.size() > maxRows) rows.subList(maxRows, rows.size()).clear();
    }

    @Override
    public boolean next() throws SQLException {
        checkNotClosed();
        // index stops at rows.size() + 1, so further calls to next() keep returning false.
        if (index <= rows.size()) index++;
        row = index <= rows.size() ? rows.get(index - 1) : null;
        return row != null;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkNotClosed();
        // As JDBC requires, these positions report false for a result with no rows.
        return index == 0 && !rows.isEmpty();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkNotClosed();
        return index > rows.size() && !rows.isEmpty();
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkNotClosed();
        return index == 1 && !rows.isEmpty();
    }

    @Override
    public boolean isLast() throws SQLException {
        checkNotClosed();
        return index == rows.size() && index > 0;
    }

    @Override
    public int getRow() throws SQLException {
        checkNotClosed();
        // Past the last row there is no current row number, so 0 is returned.
        return index <= rows.size() ? index : 0;
    }
}
