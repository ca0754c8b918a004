/*
 * Carries the session-opening values from driver to server. write lays them out in one fixed
 * order, and decode reads them back in that same order from a received frame, so both methods must
 * change together. Strings use the int32-length UTF-8 form of Frames, with null kept as length -1,
 * and the user id is a raw big-endian int64.
 */
package kd.bos.flydb.jdbc.packet.client;

import java.io.DataOutputStream;
import java.io.IOException;

import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;

/**
 * The first frame of a connection: who opens the session and where. The server replies with
 * status 0 and the session id, or with an error.
 */
public class ConnectPacket {

    private final String database;
    private final String schema;
    private final long userId;
    private final String accountId;
    private final String tenantId;
    private final String clientInfo;

    public ConnectPacket(String database, String schema, long userId, String accountId, String tenantId, String clientInfo) {
        this.database = database;
        this.schema = schema;
        this.userId = userId;
        this.accountId = accountId;
        this.tenantId = tenantId;
        this.clientInfo = clientInfo;
    }

    /**
     * Field order here is the wire order decode must follow: database, schema, userId, accountId,
     * tenantId, clientInfo. No frame length is written here.
     */
    public void write(DataOutputStream out) throws IOException {
        Frames.writeString(out, database);
        Frames.writeString(out, schema);
        out.writeLong(userId);
        Frames.writeString(out, accountId);
        Frames.writeString(out, tenantId);
        Frames.writeString(out, clientInfo);
    }

    public static ConnectPacket decode(StandardReadableByteBuf buf) {
        String database = buf.readLengthEncodedString();
        String schema = buf.readLengthEncodedString();
        // readLong reads two int32 halves, high half first, matching the eight big-endian bytes of
        // writeLong. A buffer that is too short throws IndexOutOfBoundsException.
        long userId = buf.readLong();
        String accountId = buf.readLengthEncodedString();
        String tenantId = buf.readLengthEncodedString();
        return new ConnectPacket(database, schema, userId, accountId, tenantId, buf.readLengthEncodedString());
    }

    public String getDatabase() {
        return database;
    }

    public String getSchema() {
        return schema;
    }

    public long getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getClientInfo() {
        return clientInfo;
    }
}
