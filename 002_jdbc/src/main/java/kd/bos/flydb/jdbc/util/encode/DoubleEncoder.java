/*
 * Sends Double.toString text under tag 5. The server decodes it as BigDecimal, so 0.1 arrives as
 * exactly 0.1, while NaN or Infinity text throws NumberFormatException.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.math.BigDecimal;
import java.util.Calendar;

public enum DoubleEncoder implements Encoder<Double> {
    INSTANCE;

    @Override
    public byte tag() {
        return 5;
    }

    @Override
    public String encode(Double value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return new BigDecimal(text);
    }
}
