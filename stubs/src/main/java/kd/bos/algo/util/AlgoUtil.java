// Stands in for the host platform's class kd.bos.algo.util.AlgoUtil (value helpers of the row model).
package kd.bos.algo.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class AlgoUtil {

    private AlgoUtil() {
    }

    /**
     * Any Number (or numeric text) as a BigDecimal.
     */
    public static BigDecimal toBigDecimal(Object number) {
        if (number instanceof BigDecimal) {
            return (BigDecimal) number;
        }
        if (number instanceof BigInteger) {
            return new BigDecimal((BigInteger) number);
        }
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return BigDecimal.valueOf(((Number) number).longValue());
        }
        if (number instanceof Double || number instanceof Float) {
            return BigDecimal.valueOf(((Number) number).doubleValue());
        }
        return new BigDecimal(number.toString().trim());
    }

    /**
     * Numbers are equal by value (1.0 equals 1), other values by equals.
     */
    public static boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return toBigDecimal(a).compareTo(toBigDecimal(b)) == 0;
        }
        return a.equals(b);
    }
}
