/*
 * Tag 8 carries the long's decimal text, decoded back to Long, so values above the int range keep
 * their full width.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

public enum LongEncoder implements Encoder<Long> {
    INSTANCE;

    @Override
    public byte tag() {
        return 8;
    }

    @Override
    public String encode(Long value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return Long.valueOf(text);
    }
}
