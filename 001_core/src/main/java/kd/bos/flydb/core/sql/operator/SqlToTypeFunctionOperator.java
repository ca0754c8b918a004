/*
 * Validates conversion functions such as to_date, to_datetime, to_time, to_decimal and to_char,
 * each of which must take exactly one operand. The type check wants a string operand for the date
 * and time conversions and rejects a date operand for to_decimal. The result type is a fixed date,
 * datetime, time or string type by kind. For to_decimal it is derived from the operand's type and
 * the factory's maximum-precision decimal through the validator's type coercion. Any other kind
 * fails at result-type inference with a missing-function error.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * 转型函数操作符的行为指定，例如：to_date(), to_datetime(), to_time(), to_decimal(), ..
 */
public class SqlToTypeFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlToTypeFunctionOperator(String name, SqlKind sqlKind) {
        super(name, sqlKind,
                OperandTypeInferences.FIRST_KNOWN,
                new ToTypeFunctionReturnTypeInference(sqlKind));
    }

    @Override
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        // Any count other than one fails, so the loops in the type check below see a single
        // operand.
        if (call.getOperandCount() != 1) {
            throw Exceptions.of(ErrorCode.OperatorRequireArgument, sqlNode.getPosition(), name(), 1);
        }
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        // Kinds with no case in the switch, such as to_char, get no operand type check here and go
        // only through the superclass check.
        if (call.getKind().isBelong(SqlKind.TO_TYPE_CAST_KINDS)) {
            switch (call.getKind()) {
                case FUNC_TO_DATE:
                case FUNC_TO_DATETIME:
                case FUNC_TO_TIME:
                    for (int i = 0; i < call.getOperandList().size(); i++) {
                        DataType type = sqlValidator.inferDataType(call.getOperand(i), scope);
                        // Only the STRING category passes; a number or date operand to to_date
                        // fails with the string-argument error.
                        if (type.getCategory() == SqlTypeCategory.STRING) {
                            continue;
                        }
                        throw Exceptions.of(ErrorCode.OperatorRequireStringArgument, sqlNode.getPosition(), name());
                    }
                    break;
                case FUNC_TO_DECIMAL:
                    for (int i = 0; i < call.getOperandList().size(); i++) {
                        DataType type = sqlValidator.inferDataType(call.getOperand(i), scope);
                        // Any category other than DATE passes, so a string or number operand is
                        // accepted and only a date operand fails.
                        if (type.getCategory() != SqlTypeCategory.DATE) {
                            continue;
                        }
                        throw Exceptions.of(ErrorCode.OperatorRequireDateArgument, sqlNode.getPosition(), name());
                    }
                    break;
            }
        }
        super.checkOperandType(sqlValidator, scope, sqlNode);
    }

    /**
     * to_decimal 的返回类型规则如下：
     * 1) arg0 类型与最大精度decimal类型求算术公共类型，存在时替换 arg0 类型
     * 2) 比较 arg0 类型和最大精度decimal类型，取精度更高的数值类型
     */
    private static class ToTypeFunctionReturnTypeInference implements ReturnTypeInference {

        private final SqlKind sqlKind;

        public ToTypeFunctionReturnTypeInference(SqlKind sqlKind) {
            this.sqlKind = sqlKind;
        }

        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            DataTypeFactory typeFactory = sqlValidator.getTypeFactory();
            switch (sqlKind) {
                case FUNC_TO_DATE:
                    return typeFactory.buildDate();
                case FUNC_TO_DATETIME:
                    return typeFactory.buildDatetime();
                case FUNC_TO_TIME:
                    return typeFactory.buildTime();
                // First the operand type is replaced by its arithmetic common type with the
                // maximum-precision decimal, when such a type exists; then the higher-precision
                // number type of the two becomes the result.
                case FUNC_TO_DECIMAL: {
                    SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
                    DataType left = sqlValidator.inferDataType(call.getOperand(0), scope);
                    // The maximum-precision decimal comes from the static factory instance, not
                    // the validator's factory used for the other kinds.
                    DataType right = DataTypeFactory.instance.getMaxPrecisionDecimal();
                    DataType commonType = sqlValidator.getTypeCoercion()
                            .commonTypeForArithmetic(left, right, sqlValidator.getTypeFactory());
                    if (commonType != null) {
                        left = commonType;
                    }
                    DataType returnType = sqlValidator.getTypeCoercion()
                            .higherPrecision4NumberType(left, right);
                    // A null comparison result means no numeric result type could be chosen; the
                    // error names the function kind and the operand type's id.
                    if (returnType == null) {
                        throw Exceptions.of(ErrorCode.FunctionNotExist2, call.getPosition(),
                                call.getKind().name(), left.id());
                    }
                    return returnType;
                }
                case FUNC_TO_CHAR:
                    return typeFactory.buildString();
                // Kinds other than the five handled above end here with a missing-function error
                // naming the kind.
                default:
                    throw Exceptions.of(ErrorCode.FunctionNotExist1, sqlNode.getPosition(), sqlNode.getKind().name());
            }
        }

    }

}
