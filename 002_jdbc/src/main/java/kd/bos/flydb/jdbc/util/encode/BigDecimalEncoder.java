/*
 * Sends a BigDecimal as its toString text under tag 1. The server rebuilds an equal BigDecimal,
 * scale included, because the constructor parses toString output, exponent form too.
 */
package kd.bos.flydb.jdbc.util.encode;

import java.math.BigDecimal;
import java.util.Calendar;

public enum BigDecimalEncoder implements Encoder<BigDecimal> {
    INSTANCE;

    @Override
    public byte tag() {
        return 1;
    }

    @Override
    public String encode(BigDecimal value, Calendar cal) {
        return value.toString();
    }

    @Override
    public Object decode(String text) {
        return new BigDecimal(text);
    }
}
