/*
 * Sends Float.toString text under tag 6, decoded as a BigDecimal of that shortest text; for
 * example, 0.1f arrives as 0.1, not as the float's binary value.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.math.BigDecimal;
import java.util.Calendar;

public enum FloatEncoder implements Encoder<Float> {
    INSTANCE;

    @Override
    public byte tag() {
        return 6;
    }

    @Override
    public String encode(Float value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return new BigDecimal(text);
    }
}
