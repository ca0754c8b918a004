/*
 * Sends tag 2 with "true" or "false". decode uses Boolean.valueOf, which returns true only for
 * "true" in any case and false for any other text.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.util.Calendar;

public enum BooleanEncoder implements Encoder<Boolean> {
    INSTANCE;

    @Override
    public byte tag() {
        return 2;
    }

    @Override
    public String encode(Boolean value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return Boolean.valueOf(text);
    }
}
