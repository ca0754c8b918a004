/*
 * Describes a scalar SQL type as an id, a SqlTypeName, a precision and a scale, and takes its
 * category from the type name. It never has fields: the field-list and field-lookup methods throw
 * UnsupportedOperationException and getFieldCount returns 0, so callers must check isStruct before
 * asking for fields. DataTypeFactory hands out shared instances of it.
 */
package kd.bos.flydb.core.sql.type;

import com.google.common.base.Objects;

import java.util.List;

public class BasicDataType implements DataType {
    /**
     * Also the whole text of toString, so a decimal prints as DECIMAL whatever its precision and
     * scale.
     */
    private String id;
    private SqlTypeName typeName;
    private int precision;
    private int scale;

    public BasicDataType() {
    }

    public BasicDataType(String id, SqlTypeName typeName, int precision, int scale) {
        this.id = id;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public SqlTypeCategory getCategory() {
        return typeName.getCategory();
    }

    @Override
    public SqlTypeName getTypeName() {
        return typeName;
    }

    @Override
    public int precision() {
        return precision;
    }

    @Override
    public int scale() {
        return scale;
    }

    @Override
    public boolean isStruct() {
        return false;
    }

    @Override
    public List<DataTypeField> getFieldList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getFieldNameList() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns 0 rather than throwing, unlike the other field methods.
     */
    @Override
    public int getFieldCount() {
        return 0;
    }

    @Override
    public DataTypeField getField(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataTypeField getField(int ordinal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Precision and scale are not compared, so DECIMAL(10,2) equals DECIMAL(32,10).
        BasicDataType that = (BasicDataType) o;
        return Objects.equal(id, that.id) &&
                typeName == that.typeName;
    }

    @Override
    public int hashCode() {
        // 与 equals 保持一致，只使用 id 和 typeName
        return Objects.hashCode(id, typeName);
    }

    @Override
    public String toString() {
        return id;
    }
}
