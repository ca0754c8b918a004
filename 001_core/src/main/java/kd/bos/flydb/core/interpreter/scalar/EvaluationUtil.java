/*
 * Holds static helpers shared by the scalar evaluation nodes: converting numeric values to and
 * from BigDecimal by declared type, value equality, and three-way comparisons for numbers,
 * booleans and date, time and datetime values. The comparison methods order null before any
 * non-null value: they first test compareWithNull and then defer to compareNull. Date-category
 * values of several Java types are first turned into java.time values, and a plain java.util.Date
 * is converted in the JVM default time zone.
 */
package kd.bos.flydb.core.interpreter.scalar;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public class EvaluationUtil {
    /**
     * The declared type, not the runtime class, picks the cast: INT needs an Integer, LONG a Long
     * and any other type a BigDecimal, or a ClassCastException is thrown; values from int and long
     * get scale 0.
     */
    public static BigDecimal toBigDecimal(DataType dataType, Object value) {
        if (dataType.getTypeName() == SqlTypeName.INT)
            return new BigDecimal((Integer) value);
        if (dataType.getTypeName() == SqlTypeName.LONG)
            return new BigDecimal((Long) value);
        return (BigDecimal) value;
    }

    /**
     * Narrows an arithmetic result to the declared type; for INT and LONG the fraction is dropped,
     * so 3.7 becomes 3 and -3.7 becomes -3, while other types keep the BigDecimal unchanged.
     */
    public static Object convertResult(DataType dataType, BigDecimal result) {
        if (dataType.getTypeName() == SqlTypeName.INT)
            return result.intValue();
        if (dataType.getTypeName() == SqlTypeName.LONG) {
            return result.longValue();
        }
        return result;
    }

    public static boolean equal(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        // Numbers are tested before the Comparable branch so that mixed numeric classes compare by
        // value; compareTo also makes BigDecimal 2.0 equal to 2.00, which equals would reject.
        if (a instanceof Number && b instanceof Number) {
            return compareNumber((Number) a, (Number) b) == 0;
        }
        if (a instanceof Comparable && b instanceof Comparable) {
            return ((Comparable) a).compareTo(b) == 0;
        }
        return a.equals(b);
    }

    /**
     * Chooses the comparison from the SQL type name; any type other than DATE, TIME or DATETIME
     * throws UnexpectedComparisonDateValue.
     */
    public static int compareDateCategory(Object d1, Object d2, SqlTypeName typeName) {
        if (typeName == SqlTypeName.DATE)
            return EvaluationUtil.compareDate(d1, d2);
        if (typeName == SqlTypeName.TIME) {
            return EvaluationUtil.compareTime(d1, d2);
        }
        if (typeName == SqlTypeName.DATETIME) {
            return EvaluationUtil.compareTimestamp(d1, d2);
        }
        throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, d1.getClass(), d2.getClass());
    }

    /**
     * Both values are reduced to a LocalDate, so the time of day is ignored: a Timestamp at 23:59
     * and a LocalDate on the same day compare as 0.
     */
    public static int compareDate(Object d1, Object d2) {
        if (compareWithNull(d1, d2)) {
            return compareNull(d1, d2);
        }
        LocalDate left, right;
        // java.sql.Date is checked before Timestamp, and a plain java.util.Date is matched by
        // exact class, so other java.util.Date subclasses such as java.sql.Time fall through to
        // the error.
        if (d1 instanceof Date) {
            left = ((Date) d1).toLocalDate();
        } else if (d1 instanceof Timestamp) {
            left = ((Timestamp) d1).toLocalDateTime().toLocalDate();
        } else if (d1.getClass().equals(java.util.Date.class)) {
            left = ((java.util.Date) d1).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } else if (d1 instanceof LocalDate) {
            left = (LocalDate) d1;
        } else if (d1 instanceof LocalDateTime) {
            left = ((LocalDateTime) d1).toLocalDate();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, d1.getClass(), d2.getClass());
        }
        if (d2 instanceof Date) {
            right = ((Date) d2).toLocalDate();
        } else if (d2 instanceof Timestamp) {
            right = ((Timestamp) d2).toLocalDateTime().toLocalDate();
        } else if (d2.getClass().equals(java.util.Date.class)) {
            right = ((java.util.Date) d2).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } else if (d2 instanceof LocalDate) {
            right = (LocalDate) d2;
        } else if (d2 instanceof LocalDateTime) {
            right = ((LocalDateTime) d2).toLocalDate();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, d1.getClass(), d2.getClass());
        }
        return left.compareTo(right);
    }

    /**
     * Both values are reduced to a LocalTime, so the date part of a plain java.util.Date is
     * dropped; java.sql.Date and Timestamp values are not accepted and throw.
     */
    public static int compareTime(Object left, Object right) {
        if (compareWithNull(left, right)) {
            return compareNull(left, right);
        }
        LocalTime l, r;
        if (left instanceof Time) {
            l = ((Time) left).toLocalTime();
        } else if (left.getClass().equals(java.util.Date.class)) {
            l = ((java.util.Date) left).toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
        } else if (left instanceof LocalTime) {
            l = (LocalTime) left;
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }

        if (right instanceof Time) {
            r = ((Time) right).toLocalTime();
        } else if (right.getClass().equals(java.util.Date.class)) {
            r = ((java.util.Date) right).toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
        } else if (right instanceof LocalTime) {
            r = (LocalTime) right;
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }
        return l.compareTo(r);

    }

    /**
     * Accepts datetime values and also date-only values, which count as midnight; a LocalDate
     * compared with a LocalDateTime at 08:00 on the same day gives a negative result.
     */
    public static int compareTimestamp(Object left, Object right) {
        if (compareWithNull(left, right)) {
            return compareNull(left, right);
        }
        LocalDateTime l, r;
        if (left instanceof Timestamp) {
            l = ((Timestamp) left).toLocalDateTime();
        } else if (left.getClass().equals(java.util.Date.class)) {
            l = ((java.util.Date) left).toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        } else if (left instanceof LocalDateTime) {
            l = (LocalDateTime) left;
        } else if (left instanceof Date) {
            l = ((Date) left).toLocalDate().atStartOfDay();
        } else if (left instanceof LocalDate) {
            l = ((LocalDate) left).atStartOfDay();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }

        if (right instanceof Timestamp) {
            r = ((Timestamp) right).toLocalDateTime();
        } else if (right.getClass().equals(java.util.Date.class)) {
            r = ((java.util.Date) right).toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
        } else if (right instanceof LocalDateTime) {
            r = (LocalDateTime) right;
        } else if (right instanceof Date) {
            r = ((Date) right).toLocalDate().atStartOfDay();
        } else if (right instanceof LocalDate) {
            r = ((LocalDate) right).atStartOfDay();
        } else {
            throw Exceptions.of(ErrorCode.UnexpectedComparisonDateValue, left.getClass(), right.getClass());
        }
        return l.compareTo(r);
    }

    /**
     * Orders false before true; both arguments are unboxed, so neither may be null.
     */
    public static int compareBoolean(Boolean b1, Boolean b2) {
        if (b1) {
            return b2 ? 0 : 1;
        } else {
            return b2 ? -1 : 0;
        }
    }

    /**
     * Null sorts first; callers reach this only after compareWithNull reports a null, because two
     * non-null values would also give 1.
     */
    public static int compareNull(Object left, Object right) {
        if (left == null && right == null) return 0;
        if (left == null) {
            return -1;
        } else {
            return 1;
        }
    }

    public static boolean compareWithNull(Object left, Object right) {
        return left == null || right == null;
    }

    /**
     * Values of the same class use their own compareTo; mixed classes go to compareNumber0, so
     * Integer 5 against Long 7 compares as longs and gives -1.
     */
    public static int compareNumber(Number n1, Number n2) {
        if (compareWithNull(n1, n2)) {
            return compareNull(n1, n2);
        }
        if (n1.getClass() == n2.getClass()) {
            return ((Comparable) n1).compareTo(n2);
        } else {
            return compareNumber0(n1, n2);
        }
    }

    /**
     * Picks the widest kind present: any BigDecimal or floating-point value sends both values
     * through BigDecimal, and otherwise Long, Integer, Short and Byte are tried in that order;
     * pairs that match none of these throw UnexpectedComparisonNumberValue.
     */
    private static int compareNumber0(Number n1, Number n2) {
        if (n1 instanceof BigDecimal || n2 instanceof BigDecimal) {
            return toBigDecimal(n1).compareTo(toBigDecimal(n2));
        }
        if (n1 instanceof Double || n2 instanceof Double || n1 instanceof Float || n2 instanceof Float) {
            return toBigDecimal(n1).compareTo(toBigDecimal(n2));
        }
        if (n1 instanceof Long || n2 instanceof Long) {
            return Long.compare(n1.longValue(), n2.longValue());
        }
        if (n1 instanceof Integer || n2 instanceof Integer) {
            return Integer.compare(n1.intValue(), n2.intValue());
        }
        if (n1 instanceof Short || n2 instanceof Short) {
            return Short.compare(n1.shortValue(), n2.shortValue());
        }
        if (n1 instanceof Byte || n2 instanceof Byte) {
            return Byte.compare(n1.byteValue(), n2.byteValue());
        }
        throw Exceptions.of(ErrorCode.UnexpectedComparisonNumberValue, n1.getClass(), n2.getClass());
    }

    /**
     * BigDecimal.valueOf(double) goes through the double's string form, so Double 0.1 becomes
     * exactly 0.1; Float and other Number classes are parsed from String.valueOf.
     */
    public static final BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        } else if (n instanceof Long) {
            return BigDecimal.valueOf(n.longValue());
        } else if (n instanceof Integer) {
            return BigDecimal.valueOf(n.intValue());
        } else if (n instanceof Double) {
            return BigDecimal.valueOf(n.doubleValue());
        } else {
            return new BigDecimal(String.valueOf(n));
        }
    }
}
