// Stands in for the host platform's class kd.bos.algo.DataType (column types of the row model).
package kd.bos.algo;

import java.io.Serializable;

/**
 * A column type. Callers branch on the public field {@code ordinal}, so the values are fixed:
 * String 1, Integer 2, Long 3, BigDecimal 5, Date 6, Timestamp 7.
 */
public final class DataType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final DataType UnknownType = new DataType("Unknown", 0);
    public static final DataType StringType = new DataType("String", 1);
    public static final DataType IntegerType = new DataType("Integer", 2);
    public static final DataType LongType = new DataType("Long", 3);
    public static final DataType BooleanType = new DataType("Boolean", 4);
    public static final DataType BigDecimalType = new DataType("BigDecimal", 5);
    public static final DataType DateType = new DataType("Date", 6);
    public static final DataType TimestampType = new DataType("Timestamp", 7);
    public static final DataType NullType = new DataType("Null", 8);

    private static final DataType[] ALL = {UnknownType, StringType, IntegerType, LongType, BooleanType,
            BigDecimalType, DateType, TimestampType, NullType};

    public final int ordinal;

    private final String name;

    private DataType(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /**
     * A deserialized copy resolves to the constant, so types still compare by identity.
     */
    private Object readResolve() {
        return ALL[ordinal];
    }

    @Override
    public String toString() {
        return name;
    }
}
