/*
 * Carries a server failure to the driver as an SQLState followed by a message, both
 * length-prefixed UTF-8 strings that may be null. decode reads them in write's order, and
 * toException rebuilds the SQLException from them.
 */
package kd.bos.flydb.jdbc.packet.server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;

/**
 * The error reply (after status byte 1): the driver throws it as an SQLException.
 */
public class ErrorPacket {

    private final String sqlState;
    private final String message;

    public ErrorPacket(String sqlState, String message) {
        this.sqlState = sqlState;
        this.message = message;
    }

    public void write(DataOutputStream out) throws IOException {
        Frames.writeString(out, sqlState);
        Frames.writeString(out, message);
    }

    public static ErrorPacket decode(StandardReadableByteBuf buf) {
        String sqlState = buf.readLengthEncodedString();
        return new ErrorPacket(sqlState, buf.readLengthEncodedString());
    }

    /**
     * Returns a new plain SQLException on each call. Only the state and message are carried, not
     * the subclass, cause or vendor code.
     */
    public SQLException toException() {
        return new SQLException(message, sqlState);
    }

    public String getSqlState() {
        return sqlState;
    }

    public String getMessage() {
        return message;
    }
}
