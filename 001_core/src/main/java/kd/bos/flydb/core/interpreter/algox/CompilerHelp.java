/*
 * Converts the planner's DataType into AlgoX row metadata and column types, and reads field names
 * from an AlgoX data set by position.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.RowMeta;
import kd.bos.algox.DataSetX;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.SqlTypeName;

public final class CompilerHelp {

    private CompilerHelp() {

    }

    /**
     * Only a struct type describes a row. Each of its fields becomes one RowMeta column with the
     * same name and position, and its type is mapped by convertBasicType. A field whose own type
     * is a struct makes that call throw.
     */
    public static RowMeta convertRowType(DataType type) {
        if (!type.isStruct()) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_TypeConvertError);
        }

        List<DataTypeField> fieldList = type.getFieldList();
        String[] names = new String[fieldList.size()];
        kd.bos.algo.DataType[] types = new kd.bos.algo.DataType[fieldList.size()];

        for (int i = 0; i < fieldList.size(); i++) {

            DataTypeField field = fieldList.get(i);
            names[i] = field.getName();
            types[i] = convertBasicType(field.getType());
        }

        return new RowMeta(names, types);
    }

    /**
     * Maps one scalar SQL type to its AlgoX type, for example DATETIME to TimestampType and
     * DECIMAL to BigDecimalType. STRUCT and any type not listed throw, each with its own error
     * code.
     */
    public static kd.bos.algo.DataType convertBasicType(DataType type) {
        if (type.getTypeName() == SqlTypeName.STRUCT) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_TypeConvertError1);
        }

        SqlTypeName typeName = type.getTypeName();

        switch (typeName) {
            case INT:
                return kd.bos.algo.DataType.IntegerType;
            case LONG:
                return kd.bos.algo.DataType.LongType;
            case DECIMAL:
                return kd.bos.algo.DataType.BigDecimalType;
            case STRING:
                return kd.bos.algo.DataType.StringType;
            case DATETIME:
                return kd.bos.algo.DataType.TimestampType;
            case DATE:
                return kd.bos.algo.DataType.DateType;
            case BOOLEAN:
                return kd.bos.algo.DataType.BooleanType;
            case NULL:
                return kd.bos.algo.DataType.NullType;
            case UNKNOWN:
                return kd.bos.algo.DataType.UnknownType;
            default:
                throw Exceptions.of(ErrorCode.InnerUnexpected_UnknownType, type.getTypeName());
        }
    }

    /**
     * Position-based lookup that the join conversion uses to turn column indexes into the names
     * that on() expects.
     */
    public static String getFieldName(DataSetX source, int index) {
        return source.getRowMeta().getField(index).getName();
    }
}
