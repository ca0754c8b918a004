/*
 * Holds one column's description as a row of the SHOW COLUMNS result, all six values strings.
 * dataType describes the row from the two static lists, and toObjectArr returns the values in the
 * same order. So a new column needs an entry in fieldNameList, dataTypeList and the array
 * together. Setters fill the fields one at a time, and a field never set stays null in the row.
 */
package kd.bos.flydb.core.schema.metadata;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * One row of the SHOW COLUMNS result; toObjectArr keeps the column order of fieldNameList.
 */
public class ColumnInfo implements Serializable {

    private static final String META_PREFIX = "$META_";

    /**
     * Column names of the row type; index i here matches index i in dataTypeList and in
     * toObjectArr's array.
     */
    private static final List<String> fieldNameList = Lists.newArrayList(
            "column_seq", "column_name", "column_alias", "column_type", "column_reference", "column_type_desc");

    private static final List<DataType> dataTypeList = Lists.newArrayList(
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString(),
            DataTypeFactory.instance.buildString());

    private String columnSeq;
    private String columnName;
    private String columnAlias;
    private String columnType;
    /**
     * The entity a reference column points to.
     */
    private String columnReference;
    /**
     * The host's field type code of a reference column.
     */
    private String columnTypeDesc;

    /**
     * Builds a new tuple type on each call, named by the prefix and the enum constant name, giving
     * "$META_SHOW_COLUMNS".
     */
    public static DataType dataType() {
        return new TupleDataType(META_PREFIX + SqlKind.SHOW_COLUMNS.name(), fieldNameList, dataTypeList);
    }

    /**
     * Positions must follow fieldNameList exactly, since consumers pair the i-th value with the
     * i-th name and type.
     */
    public Object[] toObjectArr() {
        return new Object[]{columnSeq, columnName, columnAlias, columnType, columnReference, columnTypeDesc};
    }

    public void setColumnSeq(String columnSeq) {
        this.columnSeq = columnSeq;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setColumnReference(String columnReference) {
        this.columnReference = columnReference;
    }

    public void setColumnTypeDesc(String columnTypeDesc) {
        this.columnTypeDesc = columnTypeDesc;
    }
}
