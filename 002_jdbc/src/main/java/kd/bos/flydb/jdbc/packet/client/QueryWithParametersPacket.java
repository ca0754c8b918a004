/*
 * Carries one query from driver to server. On the driver side, the public constructor takes the
 * placeholder count from ClientParser and reads each bound Parameter's tag and text. write then
 * serializes the connection id, fetch size, timeout, SQL and the tagged values. On the server
 * side, decode rebuilds the same fields, and getParameters turns each text back into a value
 * through the ENCODERS table, indexed by tag. Each encoder's tag() must therefore equal its
 * position in ENCODERS.
 */
package kd.bos.flydb.jdbc.packet.client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;
import kd.bos.flydb.jdbc.exception.ErrorCode;
import kd.bos.flydb.jdbc.exception.Exceptions;
import kd.bos.flydb.jdbc.util.ClientParser;
import kd.bos.flydb.jdbc.util.ParameterList;
import kd.bos.flydb.jdbc.util.encode.BigDecimalEncoder;
import kd.bos.flydb.jdbc.util.encode.BooleanEncoder;
import kd.bos.flydb.jdbc.util.encode.ByteEncoder;
import kd.bos.flydb.jdbc.util.encode.DateEncoder;
import kd.bos.flydb.jdbc.util.encode.DoubleEncoder;
import kd.bos.flydb.jdbc.util.encode.Encoder;
import kd.bos.flydb.jdbc.util.encode.FloatEncoder;
import kd.bos.flydb.jdbc.util.encode.IntegerEncoder;
import kd.bos.flydb.jdbc.util.encode.LongEncoder;
import kd.bos.flydb.jdbc.util.encode.ShortEncoder;
import kd.bos.flydb.jdbc.util.encode.StringEncoder;
import kd.bos.flydb.jdbc.util.encode.TimeEncoder;
import kd.bos.flydb.jdbc.util.encode.TimestampEncoder;
import kd.bos.flydb.jdbc.util.parameter.Parameter;

/**
 * A query: the SQL with its {@code ?} kept and each bound value as its encoder's tag and text
 * (tag 0 is SQL NULL). The driver builds and writes it; the server decodes it and takes the
 * values from getParameters().
 */
public class QueryWithParametersPacket {

    /** The encoder of each tag; slot 0 (SQL NULL) has none. */
    private static final Encoder<?>[] ENCODERS = {null, BigDecimalEncoder.INSTANCE, BooleanEncoder.INSTANCE, ByteEncoder.INSTANCE,
            DateEncoder.INSTANCE, DoubleEncoder.INSTANCE, FloatEncoder.INSTANCE, IntegerEncoder.INSTANCE, LongEncoder.INSTANCE,
            ShortEncoder.INSTANCE, StringEncoder.INSTANCE, TimeEncoder.INSTANCE, TimestampEncoder.INSTANCE};

    private final String connectionId;
    private final int fetchSize;
    private final int queryTimeout;
    private final String sql;
    private final byte[] tags;
    private final String[] texts;

    /**
     * Fails before anything is sent when a placeholder has no value. Any slot past the list's
     * size, or still null, raises 07001 with the 1-based index; for example, two ? with only index
     * 1 set gives "No value set for parameter 2".
     */
    public QueryWithParametersPacket(ClientParser parser, ParameterList parameters, int fetchSize, int queryTimeout, String connectionId) throws SQLException {
        int n = parser.getParamCount();
        tags = new byte[n];
        texts = new String[n];
        for (int i = 0; i < n; i++) {
            Parameter<?> p = i < parameters.size() ? parameters.get(i) : null;
            if (p == null) throw Exceptions.newSQLException(ErrorCode.ClientError_ParameterNotSet, i + 1);
            // Tag and text are taken now, so a date with a calendar is formatted at construction.
            // A Parameter holding a null value yields tag 0 and null text.
            tags[i] = p.getTag();
            texts[i] = p.getText();
        }
        this.sql = parser.getSql();
        this.fetchSize = fetchSize;
        this.queryTimeout = queryTimeout;
        this.connectionId = connectionId;
    }

    /**
     * Called only from decode, which has already checked the tags. The arrays are kept as given.
     */
    private QueryWithParametersPacket(String connectionId, int fetchSize, int queryTimeout, String sql, byte[] tags, String[] texts) {
        this.connectionId = connectionId;
        this.fetchSize = fetchSize;
        this.queryTimeout = queryTimeout;
        this.sql = sql;
        this.tags = tags;
        this.texts = texts;
    }

    public void write(DataOutputStream out) throws IOException {
        Frames.writeString(out, connectionId);
        out.writeInt(fetchSize);
        out.writeInt(queryTimeout);
        Frames.writeString(out, sql);
        // The count prefix lets decode size its arrays. A tag-0 entry has no text after it, so the
        // reader must skip the string exactly when the tag is 0.
        out.writeInt(tags.length);
        for (int i = 0; i < tags.length; i++) {
            out.writeByte(tags[i]);
            if (tags[i] != 0) Frames.writeString(out, texts[i]);
        }
    }

    public static QueryWithParametersPacket decode(StandardReadableByteBuf buf) {
        String connectionId = buf.readLengthEncodedString();
        int fetchSize = buf.readInt();
        int queryTimeout = buf.readInt();
        String sql = buf.readLengthEncodedString();
        int n = buf.readInt();
        // Each parameter takes at least one byte (its tag), so a count above the remaining bytes
        // cannot be valid. Rejecting it here stops a huge array allocation caused by a bad frame.
        if (n < 0 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad parameter count " + n);
        byte[] tags = new byte[n];
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            tags[i] = buf.readByte();
            // Tags index ENCODERS, so anything outside 0..12 is refused before getParameters could
            // look it up.
            if (tags[i] < 0 || tags[i] >= ENCODERS.length) throw new IllegalArgumentException("Unknown parameter tag " + tags[i]);
            if (tags[i] != 0) texts[i] = buf.readLengthEncodedString();
        }
        return new QueryWithParametersPacket(connectionId, fetchSize, queryTimeout, sql, tags, texts);
    }

    /**
     * The bound values as the engine binds them (Integer, Long, BigDecimal, String, Boolean,
     * java.sql.Date, Time, Timestamp, or null); a text its type cannot read throws
     * IllegalArgumentException.
     */
    public Object[] getParameters() {
        Object[] values = new Object[tags.length];
        for (int i = 0; i < tags.length; i++) {
            values[i] = tags[i] == 0 ? null : ENCODERS[tags[i]].decode(texts[i]);
        }
        return values;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public String getSql() {
        return sql;
    }
}
