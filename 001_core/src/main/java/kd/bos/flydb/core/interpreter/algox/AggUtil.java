package kd.bos.flydb.core.interpreter.algox;

import java.math.BigDecimal;

/**
 * Value arithmetic of the aggregate functions. Null values never take part: MAX and MIN keep their
 * value against a null, SUM skips it.
 */
final class AggUtil {

    private AggUtil() {
    }

    /**
     * Orders a against b. A null b compares equal to anything, so it never replaces a kept value; a
     * null a is lower than any b. Numbers of different classes compare by value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (b == null) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        // Same-class numbers use their own compareTo; mixed ones, such as Integer 3 against Long
        // 3, go through BigDecimal and compare equal.
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
            return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b));
        }
        // Non-numbers must be mutually Comparable, or this throws ClassCastException.
        return ((Comparable) a).compareTo(b);
    }

    /**
     * a + b, skipping a null b. Two ints give an int (a long if it overflows), ints and longs a
     * long, anything with a decimal or floating value a BigDecimal.
     */
    static Object add(Object a, Object b) {
        if (b == null) {
            return a;
        }
        if (a == null) {
            return b;
        }
        Number x = (Number) a;
        Number y = (Number) b;
        if (isIntegral(x) && isIntegral(y)) {
            // addExact throws ArithmeticException when the sum overflows a long.
            long sum = Math.addExact(x.longValue(), y.longValue());
            // Example: Integer.MAX_VALUE + 1 does not fit an int, so it returns the long
            // 2147483648.
            if (x instanceof Integer && y instanceof Integer && sum == (int) sum) {
                return (int) sum;
            }
            return sum;
        }
        return toBigDecimal(x).add(toBigDecimal(y));
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (isIntegral(n)) {
            return BigDecimal.valueOf(n.longValue());
        }
        // Goes through toString, so the double 0.1 becomes exactly 0.1 rather than its binary
        // expansion.
        return new BigDecimal(n.toString());
    }
}
