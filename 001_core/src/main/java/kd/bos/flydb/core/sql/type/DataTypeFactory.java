/*
 * Supplies DataType instances. Each fixed scalar type is a single shared BasicDataType, while a
 * decimal with a chosen precision and scale is built fresh on each call. buildByName maps a type
 * name, in any case, to one of the shared instances, and buildJoinType merges the fields of two
 * struct types into a new TupleDataType.
 */
package kd.bos.flydb.core.sql.type;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.flydb.core.sql.util.SqlValidateUtil;

public class DataTypeFactory {
    private static final BasicDataType stringType = new BasicDataType("STRING", SqlTypeName.STRING, -1, -1);
    private static final BasicDataType intType = new BasicDataType("INT", SqlTypeName.INT, 4, -1);
    private static final BasicDataType longType = new BasicDataType("LONG", SqlTypeName.LONG, 8, -1);
    private static final BasicDataType datetimeType = new BasicDataType("DATETIME", SqlTypeName.DATETIME, 8, -1);
    private static final BasicDataType dateType = new BasicDataType("DATE", SqlTypeName.DATE, 4, -1);
    private static final BasicDataType timeType = new BasicDataType("TIME", SqlTypeName.TIME, 4, -1);
    private static final BasicDataType booleanType = new BasicDataType("BOOLEAN", SqlTypeName.BOOLEAN, -1, -1);
    private static final BasicDataType nullType = new BasicDataType("NULL", SqlTypeName.NULL, -1, -1);
    private static final BasicDataType unknownType = new BasicDataType("UNKNOWN", SqlTypeName.UNKNOWN, -1, -1);
    /**
     * The DECIMAL that buildByName and getMaxPrecisionDecimal return, with precision 32 and scale
     * 10.
     */
    private static final BasicDataType maxPrecisionDecimal = new BasicDataType("DECIMAL", SqlTypeName.DECIMAL, 32, 10);

    public static final DataTypeFactory instance = new DataTypeFactory();

    public DataType buildString() {
        return stringType;
    }

    public DataType buildInt() {
        return intType;
    }

    public DataType buildLong() {
        return longType;
    }

    public DataType buildDecimal(int precision, int scale) {
        return new BasicDataType("DECIMAL", SqlTypeName.DECIMAL, precision, scale);
    }

    public DataType buildDatetime() {
        return datetimeType;
    }

    public DataType buildDate() {
        return dateType;
    }

    public DataType buildTime() {
        return timeType;
    }

    public DataType buildBoolean() {
        return booleanType;
    }

    public DataType buildNullType() {
        return nullType;
    }

    public DataType buildUnknownType() {
        return unknownType;
    }

    /**
     * Both inputs must be structs, since BasicDataType throws on getFieldNameList and
     * getFieldList. Names and types are appended in the same order, left fields first, so position
     * i in each list describes the same column. Left id "a" and right id "b" give "a-JOIN-b",
     * which TupleDataType upper-cases to "A-JOIN-B".
     */
    public DataType buildJoinType(DataType left, DataType right) {
        String id = left.id() + "-JOIN-" + right.id();
        List<String> names = new ArrayList<>(left.getFieldCount() + right.getFieldCount());
        names.addAll(left.getFieldNameList());
        names.addAll(right.getFieldNameList());
        // Names repeated across the two sides are handled here before construction, because the
        // TupleDataType constructor checks the names through requireNonDuplicateFieldName.
        SqlValidateUtil.renameDuplicate(names);
        List<DataType> dataTypeList = new ArrayList<>(left.getFieldCount() + right.getFieldCount());
        dataTypeList.addAll(left.getFieldList().stream().map(DataTypeField::getType).collect(Collectors.toList()));
        dataTypeList.addAll(right.getFieldList().stream().map(DataTypeField::getType).collect(Collectors.toList()));
        return new TupleDataType(id, names, dataTypeList);
    }

    public DataType buildByName(String typeName) {
        // Locale.ENGLISH keeps upper-casing stable under any default locale, so "int" and "Int"
        // both map to INT.
        typeName = typeName.toUpperCase(Locale.ENGLISH);
        switch (typeName) {
            case "STRING":
                return stringType;
            case "INT":
                return intType;
            case "LONG":
                return longType;
            case "DATETIME":
                return datetimeType;
            case "TIME":
                return timeType;
            case "DATE":
                return dateType;
            case "BOOLEAN":
                return booleanType;
            case "DECIMAL":
                return maxPrecisionDecimal;
            case "NULL":
                return nullType;
            // UNKNOWN and STRUCT are not accepted by name and throw like any other text.
            default:
                throw new UnsupportedOperationException("unsupported type: " + typeName);
        }
    }

    public DataType getMaxPrecisionDecimal() {
        return maxPrecisionDecimal;
    }
}
