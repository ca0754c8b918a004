package kd.bos.flydb.jdbc.client.transfer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kd.bos.flydb.jdbc.client.transfer.bytebuf.StandardReadableByteBuf;

/**
 * The framing both the driver and the server use: a frame is an int32 length and that many bytes;
 * a string is an int32 byte length (-1 for null) and its UTF-8 bytes.
 */
public final class Frames {

    /** The first byte of every server reply. */
    public static final byte STATUS_OK = 0;
    /**
     * Followed in the same frame by an ErrorPacket holding the SQLState and the message.
     */
    public static final byte STATUS_ERROR = 1;

    private Frames() {
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** Sends the bytes written into body as one frame. */
    public static void writeFrame(DataOutputStream out, ByteArrayOutputStream body) throws IOException {
        // The length goes first so the reader can allocate the whole body before reading any of
        // it.
        out.writeInt(body.size());
        body.writeTo(out);
        // Without the flush, a buffered stream could hold the frame back while the peer waits for
        // it.
        out.flush();
    }

    /** Reads one frame; EOFException when the peer closed the connection. */
    public static StandardReadableByteBuf readFrame(DataInputStream in) throws IOException {
        int len = in.readInt();
        // A negative length only comes from a corrupt stream. Failing here gives a clear cause
        // instead of NegativeArraySizeException.
        if (len < 0) {
            throw new IOException("Bad frame length " + len);
        }
        byte[] bytes = new byte[len];
        // Throws EOFException if the connection closes partway through a frame.
        in.readFully(bytes);
        return new StandardReadableByteBuf(bytes, len);
    }
}
