/*
 * Sends a byte as decimal text under tag 3, and the server widens it to Integer; for example, "-5"
 * decodes to Integer -5.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

public enum ByteEncoder implements Encoder<Byte> {
    INSTANCE;

    @Override
    public byte tag() {
        return 3;
    }

    @Override
    public String encode(Byte value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return Integer.valueOf(text);
    }
}
