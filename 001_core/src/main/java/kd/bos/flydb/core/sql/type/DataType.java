/*
 * Defines the contract shared by scalar and struct SQL types: an id, a category, precision and
 * scale, and an ordered, name-addressable field list that only struct types fill. The static
 * convertValue coerces a runtime Java value into the representation expected for a type. It
 * returns null for null and turns any failure into a CastError. Its date and time parsing relies
 * on the formatters held by BaseScalarEvaluation.
 */
package kd.bos.flydb.core.sql.type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.scalar.BaseScalarEvaluation;

public interface DataType extends Serializable {

    /**
     * 类型ID
     */
    String id();

    SqlTypeCategory getCategory();

    SqlTypeName getTypeName();

    int precision();

    int scale();

    boolean isStruct();

    /**
     * 获取所有字段(按顺序)
     *
     * @return 所有字段
     */
    List<DataTypeField> getFieldList();

    /**
     * 获取所有字段名(按顺序)
     *
     * @return 字段列表
     */
    List<String> getFieldNameList();

    /**
     * 获取字段个数
     *
     * @return 字段个数
     */
    int getFieldCount();

    /**
     * 获取字段(大小写不敏感)
     *
     * @return 字段
     */
    DataTypeField getField(String name);

    /**
     * 获取字段(按顺序)
     *
     * @param ordinal 数组索引
     * @return 字段
     */
    DataTypeField getField(int ordinal);

    /**
     * Chooses the branch by type name only and ignores precision and scale, so a DECIMAL value is
     * never rounded here. Any exception raised in a branch, such as a NumberFormatException from
     * parsing text, surfaces as a CastError that names the target type.
     */
    static Object convertValue(DataType type, Object value) {
        try {
            if (value == null) {
                return null;
            }
            switch (type.getTypeName()) {
                case STRING:
                    // A Timestamp is rendered through the datetime formatter in the JVM default
                    // zone rather than through its own toString.
                    if (value instanceof Timestamp) {
                        return BaseScalarEvaluation.DATETIME_FORMATTER.format(LocalDateTime.ofInstant(((Timestamp) value).toInstant(), ZoneId.systemDefault()));
                    }
                    return value.toString();

                case INT:
                    if (value instanceof Integer) {
                        return value;
                    } else if (value instanceof Number) {
                        return ((Number) value).intValue();
                    } else {
                        // Text must be a plain integer: "12" gives 12, while "1.5" fails and ends
                        // as a CastError.
                        return Integer.valueOf(value.toString());
                    }

                case LONG:
                    if (value instanceof Long) {
                        return value;
                    } else if (value instanceof Number) {
                        return ((Number) value).longValue();
                    } else {
                        return Long.valueOf(value.toString());
                    }

                case DECIMAL:
                    if (value instanceof BigDecimal) {
                        return value;
                    } else if (value instanceof Long) {
                        return BigDecimal.valueOf((Long) value);
                    } else if (value instanceof Integer) {
                        return BigDecimal.valueOf((Integer) value);
                    } else if (value instanceof Double) {
                        return BigDecimal.valueOf((Double) value);
                    } else {
                        // Other types, including Float and text, go through toString, so text such
                        // as "abc" ends as a CastError.
                        return new BigDecimal(value.toString());
                    }

                case DATE:
                    if (value instanceof Date) {
                        return value;
                    } else if (value instanceof Timestamp) {
                        return Date.valueOf(((Timestamp) value).toLocalDateTime().toLocalDate());
                    } else if (value instanceof String) {
                        // Text is first read as a plain date; if that fails, it is read as a
                        // datetime and only the date part is kept.
                        try {
                            return Date.valueOf(LocalDate.parse((String) value, BaseScalarEvaluation.DATE_FORMATTER));
                        } catch (DateTimeParseException e) {
                            return Date.valueOf(LocalDateTime.parse((String) value, BaseScalarEvaluation.DATETIME_FORMATTER).toLocalDate());
                        }
                    } else {
                        throw Exceptions.of(ErrorCode.CastError, value, "DATE");
                    }

                case TIME:
                    if (value instanceof Time) {
                        return value;
                    } else if (value instanceof String) {
                        // Only Time values and text are accepted; a Timestamp is rejected.
                        return Time.valueOf(LocalTime.parse((String) value, BaseScalarEvaluation.TIME_FORMATTER));
                    } else {
                        throw Exceptions.of(ErrorCode.CastError, value, "TIME");
                    }

                case DATETIME:
                    if (value instanceof Timestamp) {
                        return value;
                    } else if (value instanceof String) {
                        // Only Timestamp values and text are converted; a Date or a number is
                        // rejected.
                        return Timestamp.valueOf(LocalDateTime.parse((String) value, BaseScalarEvaluation.DATETIME_FORMATTER));
                    } else {
                        throw Exceptions.of(ErrorCode.CastError, value, "DATETIME");
                    }
                case BOOLEAN:
                    if (value instanceof Boolean) {
                        return value;
                    } else if (value instanceof String) {
                        // parseBoolean ignores case, so "TRUE" and "1" give true, and any other
                        // text, such as "yes", gives false.
                        return Boolean.parseBoolean((String) value) || ("1").equals(value);
                    } else if (value instanceof Number) {
                        // Compares the number's text with "0", so only a number that prints as 0
                        // gives false.
                        return !("0").equals(value.toString());
                    } else {
                        throw Exceptions.of(ErrorCode.CastError, value, "BOOLEAN");
                    }

                // NULL, STRUCT and UNKNOWN values pass through unchanged.
                default:
                    return value;
            }
        } catch (Exception e) {
            throw Exceptions.of(ErrorCode.CastError, value, type.getTypeName());
        }
    }
}
