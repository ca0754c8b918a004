package kd.bos.flydb.jdbc.client.transfer.bytebuf;

import java.nio.charset.StandardCharsets;

/**
 * Reads one received frame from its start up to its limit, big-endian as DataOutputStream writes.
 */
public class StandardReadableByteBuf {

    private final byte[] buf;
    private final int limit;
    private int pos;

    /**
     * limit may be smaller than buf.length. Reading starts at index 0.
     */
    public StandardReadableByteBuf(byte[] buf, int limit) {
        this.buf = buf;
        this.limit = limit;
    }

    public int readableBytes() {
        return limit - pos;
    }

    public byte readByte() {
        check(1);
        return buf[pos++];
    }

    public int readInt() {
        check(4);
        int v = ((buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16) | ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    public long readLong() {
        // Java evaluates the left readInt first, so the high word is read first. The mask stops
        // the low word's sign from spreading: -1 becomes 0xFFFFFFFF, not all ones.
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    public String readString(int len) {
        check(len);
        String s = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    /** A string written as its int32 byte length (-1 for null) and its UTF-8 bytes. */
    public String readLengthEncodedString() {
        int len = readInt();
        return len < 0 ? null : readString(len);
    }

    private void check(int n) {
        // n < 0 rejects negative lengths passed to readString. Comparing with limit - pos avoids
        // the overflow that pos + n could hit.
        if (n < 0 || n > limit - pos) {
            throw new IndexOutOfBoundsException("Packet too short: need " + n + " bytes at " + pos + ", limit " + limit);
        }
    }
}
