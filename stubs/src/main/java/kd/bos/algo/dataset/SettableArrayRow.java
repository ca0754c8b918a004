// Stands in for the host platform's class kd.bos.algo.dataset.SettableArrayRow (a row over an array of values).
package kd.bos.algo.dataset;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Date;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.util.AlgoUtil;

/**
 * Holds the values it is given, in the meta's field order. The typed getters convert the stored
 * (JDBC-style) value and keep null as null.
 */
public class SettableArrayRow implements Row, Serializable {

    private static final long serialVersionUID = 1L;

    private final RowMeta rowMeta;

    private final Object[] values;

    /**
     * The third argument is accepted for the callers' sake and changes nothing here.
     */
    public SettableArrayRow(RowMeta rowMeta, Object[] values, boolean copy) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public String getString(int index) {
        Object v = values[index];
        return v == null ? null : v.toString();
    }

    @Override
    public String getString(String fieldName) {
        return getString(rowMeta.getFieldIndex(fieldName));
    }

    @Override
    public Integer getInteger(int index) {
        Object v = values[index];
        if (v == null || v instanceof Integer) {
            return (Integer) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return new BigDecimal(v.toString().trim()).intValueExact();
    }

    @Override
    public Long getLong(int index) {
        Object v = values[index];
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return new BigDecimal(v.toString().trim()).longValueExact();
    }

    @Override
    public BigDecimal getBigDecimal(int index) {
        Object v = values[index];
        return v == null ? null : AlgoUtil.toBigDecimal(v);
    }

    @Override
    public Date getDate(int index) {
        Object v = values[index];
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) v);
        }
        return getTimestamp(index);
    }

    @Override
    public Timestamp getTimestamp(int index) {
        Object v = values[index];
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        if (v instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) v);
        }
        if (v instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) v).atStartOfDay());
        }
        if (v instanceof OffsetDateTime) {
            return Timestamp.from(((OffsetDateTime) v).toInstant());
        }
        if (v instanceof Number) {
            return new Timestamp(((Number) v).longValue());
        }
        return Timestamp.valueOf(v.toString().trim());
    }
}
