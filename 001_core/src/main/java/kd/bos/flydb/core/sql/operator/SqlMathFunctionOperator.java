package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Numeric and logic functions (ABS, MOD, CEIL, FLOOR, the trigonometric ones, AND, OR, XOR). For
 * the numeric ones string arguments are coerced to the widest decimal, other non-numbers are refused
 * (by the base coercion step); AND, OR and XOR take booleans, as their evaluators do.
 */
public class SqlMathFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlMathFunctionOperator(String name, SqlKind kind) {
        super(name, kind, OperandTypeInferences.FIRST_KNOWN, new MathReturnTypeInference(kind));
    }

    /**
     * MOD, AND, OR and XOR take two arguments, the others one.
     */
    @Override
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        // For example, MOD(a) or ABS(a, b) fails here, and the error names the expected count.
        int expected = isBinary(getKind()) ? 2 : 1;
        if (sqlNode.cast(SqlBasicCall.class).getOperandCount() != expected) {
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, sqlNode.getPosition(), name(), expected);
        }
        // The base count check does nothing for function syntax, so this is the whole count rule.
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        // AND, OR and XOR skip the base coercions. checkOperandType therefore sees their operands'
        // own types.
        if (!isLogic(getKind())) {
            super.operandTypeCoercion(sqlValidator, scope, sqlNode);
        }
    }

    @Override
    public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        if (isLogic(getKind())) {
            for (SqlNode operand : sqlNode.cast(SqlBasicCall.class).getOperandList()) {
                DataType type = sqlValidator.inferDataType(operand, scope);
                // Besides booleans, only a NULL operand is accepted. Any other category, numbers
                // included, fails the whole call at the call's position.
                if (type.getCategory() != SqlTypeCategory.BOOLEAN && type.getCategory() != SqlTypeCategory.NULL) {
                    throw Exceptions.of(ErrorCode.OperatorIncompatibleOperand, sqlNode.getPosition(), name(), type.id());
                }
            }
        }
        // The base check adds nothing; it is called so that overrides further up stay in the
        // chain.
        super.checkOperandType(sqlValidator, scope, sqlNode);
    }

    private static boolean isLogic(SqlKind kind) {
        return kind == SqlKind.FUNC_AND || kind == SqlKind.FUNC_OR || kind == SqlKind.FUNC_XOR;
    }

    private static boolean isBinary(SqlKind kind) {
        // MOD is the only binary kind that is not logic. Every other math kind takes one argument.
        return kind == SqlKind.FUNC_MOD || isLogic(kind);
    }

    /**
     * ABS keeps its argument's number type (at least INT), MOD the wider of its two; AND, OR and
     * XOR give a boolean; the rest the widest decimal.
     */
    private static class MathReturnTypeInference implements ReturnTypeInference {

        private final SqlKind kind;

        MathReturnTypeInference(SqlKind kind) {
            this.kind = kind;
        }

        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
            DataType returnType;
            switch (kind) {
                case FUNC_AND:
                case FUNC_OR:
                case FUNC_XOR:
                    return sqlValidator.getTypeFactory().buildBoolean();
                case FUNC_ABS:
                    // The INT argument sets the floor for the result type, so a smaller integer
                    // argument yields INT.
                    returnType = sqlValidator.getTypeCoercion().higherPrecision4NumberType(
                            sqlValidator.inferDataType(call.getOperand(0), scope),
                            sqlValidator.getTypeFactory().buildInt());
                    break;
                case FUNC_MOD:
                    returnType = sqlValidator.getTypeCoercion().higherPrecision4NumberType(
                            sqlValidator.inferDataType(call.getOperand(0), scope),
                            sqlValidator.inferDataType(call.getOperand(1), scope));
                    break;
                default:
                    // CEIL, FLOOR and the trigonometric functions always give the widest decimal,
                    // whatever their argument type.
                    return sqlValidator.getTypeFactory().getMaxPrecisionDecimal();
            }
            // higherPrecision4NumberType may return null. The call then fails with
            // OperatorRequireReturnType, naming the kind rather than the SQL name.
            if (returnType == null) {
                throw Exceptions.of(ErrorCode.OperatorRequireReturnType, sqlNode.getPosition(), kind.name());
            }
            return returnType;
        }
    }
}
