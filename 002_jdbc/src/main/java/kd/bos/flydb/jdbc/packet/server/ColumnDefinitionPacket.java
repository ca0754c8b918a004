/*
 * Carries one column's description from server to driver. write and decode use the same order
 * (name, int32 java.sql.Types code, type name), so they must change together. Either string may be
 * null, which is sent as length -1.
 */
package kd.bos.flydb.jdbc.packet.server;

import java.io.DataOutputStream;
import java.io.IOException;

import kd.bos.flydb.jdbc.client.transfer.Frames;
import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;

/**
 * One column of a row result: its name, its java.sql.Types code and its type name.
 */
public class ColumnDefinitionPacket {

    private final String name;
    private final int jdbcType;
    private final String typeName;

    public ColumnDefinitionPacket(String name, int jdbcType, String typeName) {
        this.name = name;
        this.jdbcType = jdbcType;
        this.typeName = typeName;
    }

    public void write(DataOutputStream out) throws IOException {
        Frames.writeString(out, name);
        out.writeInt(jdbcType);
        Frames.writeString(out, typeName);
    }

    public static ColumnDefinitionPacket decode(StandardReadableByteBuf buf) {
        String name = buf.readLengthEncodedString();
        // The type code is a raw int32 with no check, so decode accepts any value, including ones
        // outside java.sql.Types.
        int jdbcType = buf.readInt();
        return new ColumnDefinitionPacket(name, jdbcType, buf.readLengthEncodedString());
    }

    public String getName() {
        return name;
    }

    public int getJdbcType() {
        return jdbcType;
    }

    public String getTypeName() {
        return typeName;
    }
}
