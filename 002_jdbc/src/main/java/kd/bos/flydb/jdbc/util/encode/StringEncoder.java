/*
 * Tag 10 uses the string itself as wire text, unchanged in both directions. Parameter never calls
 * encode with a null value.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

public enum StringEncoder implements Encoder<String> {
    INSTANCE;

    @Override
    public byte tag() {
        return 10;
    }

    @Override
    public String encode(String value, Calendar cal) {
        return value;
    }

    @Override
    public Object decode(String text) {
        return text;
    }
}
