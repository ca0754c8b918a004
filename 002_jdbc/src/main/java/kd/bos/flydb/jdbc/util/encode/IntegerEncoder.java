/*
 * Sends tag 7 with decimal text and decodes it with Integer.valueOf. Text beyond the int range
 * throws NumberFormatException on the server.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

public enum IntegerEncoder implements Encoder<Integer> {
    INSTANCE;

    @Override
    public byte tag() {
        return 7;
    }

    @Override
    public String encode(Integer value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return Integer.valueOf(text);
    }
}
