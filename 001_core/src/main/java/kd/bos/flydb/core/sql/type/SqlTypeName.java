/*
 * Lists the SQL types the engine knows and pairs each with a precision/scale flag, its
 * java.sql.Types code and its category. BasicDataType reads the category from here. allowPrecision
 * and allowScale tell which types take a precision or a scale.
 */
package kd.bos.flydb.core.sql.type;

import java.io.Serializable;
import java.sql.Types;

public enum SqlTypeName implements Serializable {
    // 字符类型
    STRING(PrecisionScale.YES_NO, Types.VARCHAR, SqlTypeCategory.STRING),
    // 数值类型
    INT(PrecisionScale.YES_NO, Types.INTEGER, SqlTypeCategory.NUMBER),
    LONG(PrecisionScale.YES_NO, Types.BIGINT, SqlTypeCategory.NUMBER),
    DECIMAL(PrecisionScale.YES_YES, Types.DECIMAL, SqlTypeCategory.NUMBER),
    // 时间类型
    DATETIME(PrecisionScale.YES_NO, Types.TIMESTAMP, SqlTypeCategory.DATE),
    DATE(PrecisionScale.YES_NO, Types.DATE, SqlTypeCategory.DATE),
    TIME(PrecisionScale.YES_NO, Types.TIME, SqlTypeCategory.DATE),
    // 布尔类型
    BOOLEAN(PrecisionScale.NO_NO, Types.BOOLEAN, SqlTypeCategory.BOOLEAN),
    // Null 类型
    NULL(PrecisionScale.NO_NO, Types.NULL, SqlTypeCategory.NULL),
    // 复合类型
    STRUCT(PrecisionScale.NO_NO, Types.STRUCT, SqlTypeCategory.COMPLEX),
    // 未知类型
    UNKNOWN(PrecisionScale.NO_NO, Types.OTHER, SqlTypeCategory.UNKNOWN),
    ;

    private final int flag;
    private final int jdbcType;
    private final SqlTypeCategory category;

    SqlTypeName(int flag, int jdbcType, SqlTypeCategory category) {
        this.flag = flag;
        this.jdbcType = jdbcType;
        this.category = category;
    }

    /**
     * YES_NO types take a precision only and YES_YES types take both, so every type except
     * BOOLEAN, NULL, STRUCT and UNKNOWN allows a precision.
     */
    public boolean allowPrecision() {
        return flag == PrecisionScale.YES_NO || flag == PrecisionScale.YES_YES;
    }

    /**
     * Only DECIMAL is flagged YES_YES, so it alone allows a scale.
     */
    public boolean allowScale() {
        return flag == PrecisionScale.YES_YES;
    }

    public int getJdbcType() {
        return jdbcType;
    }

    public SqlTypeCategory getCategory() {
        return category;
    }

    /**
     * The flags are distinct values compared with ==, never masked together.
     */
    private interface PrecisionScale {
        int NO_NO = 0x01;
        int YES_NO = 0x02;
        int YES_YES = 0x04;
    }
}
