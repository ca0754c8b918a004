/*
 * Sends a short as decimal text under tag 9. Like ByteEncoder, it decodes to Integer; for example,
 * "300" gives Integer 300.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

public enum ShortEncoder implements Encoder<Short> {
    INSTANCE;

    @Override
    public byte tag() {
        return 9;
    }

    @Override
    public String encode(Short value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return Integer.valueOf(text);
    }
}
