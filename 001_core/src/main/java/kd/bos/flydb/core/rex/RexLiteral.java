/*
 * Constant row expression holding a typed value and a digest of it. Construction runs buildDigest,
 * which renders the value as text according to its type. For TIME, DATE and DATETIME it also
 * converts each accepted value into java.sql.Time, java.sql.Date or java.sql.Timestamp, so
 * getValue and deepEquals see the java.sql form. A non-null value is accepted only with INT,
 * BOOLEAN, STRING, LONG, DECIMAL or one of the three temporal types; any other type throws during
 * construction.
 */
package kd.bos.flydb.core.rex;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Objects;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeName;
import kd.bos.flydb.core.sql.util.KSqlTimeLiteralHandler;

public class RexLiteral implements RexNode {
    private DataType type;
    /**
     * Not final, because buildDigest replaces temporal values with their java.sql form.
     */
    private Object value;
    private String digest;

    public RexLiteral(DataType type, Object value) {
        this.type = type;
        this.value = value;
        // Must run in the constructor, since it both checks the type and converts the value.
        this.buildDigest();
    }

    @Override
    public <T> T accept(RexNodeVisitor<T> visitor) {
        return visitor.visitRexLiteral(this);
    }

    @Override
    public void accept(RexNodeVisitor1 visitor1) {
        visitor1.visitRexLiteral(this);
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public SqlKind getKind() {
        return SqlKind.LITERAL;
    }

    @Override
    public String getDigest() {
        return this.digest;
    }

    private void buildDigest() {
        // A null value prints as NULL for any type and stays null, skipping the type check.
        if (value == null) {
            digest = "NULL";
            return;
        }
        SqlTypeName typeName = type.getTypeName();
        switch (typeName) {
            case INT:
            case BOOLEAN:
            case STRING:
                digest = String.valueOf(value);
                break;
            case LONG:
                // A LONG 5 prints as 5L, which keeps it apart from an INT 5 in the digest.
                digest = String.valueOf(value) + 'L';
                break;
            case DECIMAL:
                // If the value is a BigDecimal, its text keeps the scale, so 1.50 and 1.5 print
                // differently.
                digest = value.toString();
                break;
            case TIME:
                // java.sql.Time, java.sql.Date and java.sql.Timestamp all extend java.util.Date.
                // So in each temporal case the exact java.sql type is tested before the generic
                // Date branch, which keeps such a value as it is.
                if (value instanceof Time) {
                    // SimpleDateFormat renders in the JVM's default time zone.
                    digest = String.format("TIME '%s'", new SimpleDateFormat("HH:mm:ss").format(value));
                } else if (value instanceof LocalTime) {
                    digest = String.format("TIME '%s'", KSqlTimeLiteralHandler.tDtf.format((LocalTime) value));
                    value = Time.valueOf((LocalTime) value);
                } else if (value instanceof Date) {
                    digest = String.format("TIME '%s'", new SimpleDateFormat("HH:mm:ss").format((Date) value));
                    // The Date is reduced to its time of day at whole-second precision; the date
                    // part and the milliseconds are dropped.
                    value = Time.valueOf(new SimpleDateFormat("HH:mm:ss").format((Date) value));
                } else {
                    throw Exceptions.of(ErrorCode.Unexpected);
                }
                break;
            case DATE:
                if (value instanceof java.sql.Date) {
                    digest = String.format("DATE '%s'", new SimpleDateFormat("yyyy-MM-dd").format(value));
                } else if (value instanceof LocalDate) {
                    digest = String.format("DATE '%s'", KSqlTimeLiteralHandler.dDtf.format((TemporalAccessor) value));
                    value = java.sql.Date.valueOf((LocalDate) value);
                } else if (value instanceof Date) {
                    digest = String.format("DATE '%s'", new SimpleDateFormat("yyyy-MM-dd").format(value));
                    // Going through yyyy-MM-dd text keeps only the calendar day in the default
                    // time zone and drops the time of day.
                    value = java.sql.Date.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(value));
                } else {
                    throw Exceptions.of(ErrorCode.Unexpected);
                }
                break;
            case DATETIME:
                if (value instanceof Timestamp) {
                    digest = String.format("DATETIME '%s'", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value));
                } else if (value instanceof LocalDateTime) {
                    digest = String.format("DATETIME '%s'", KSqlTimeLiteralHandler.tsDtf.format((LocalDateTime) value));
                    value = Timestamp.valueOf((LocalDateTime) value);
                } else if (value instanceof Date) {
                    digest = String.format("DATETIME '%s'", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
                    // Keeps the full millisecond value, although the digest shows only whole
                    // seconds.
                    value = new Timestamp(((Date) value).getTime());
                } else {
                    throw Exceptions.of(ErrorCode.Unexpected);
                }
                break;
            default:
                // Any other type name with a non-null value is rejected.
                throw Exceptions.of(ErrorCode.Unexpected);
        }
    }

    @Override
    public boolean deepEquals(RexNode other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof RexLiteral)) {
            return false;
        }
        RexLiteral o = other.cast(RexLiteral.class);
        // Values are compared after conversion using Objects.equals, so two null values of the
        // same type are equal.
        return this.type.equals(o.type) && Objects.equals(this.value, o.value);
    }

    @Override
    public boolean isConstExpression() {
        // Only numeric types count as constant, even when the value is null; BOOLEAN, STRING and
        // temporal literals return false.
        SqlTypeName typeName = type.getTypeName();
        switch (typeName) {
            case INT:
            case LONG:
            case DECIMAL:
                return true;
            default:
                return false;
        }
    }

    public Object getValue() {
        return this.value;
    }
}
