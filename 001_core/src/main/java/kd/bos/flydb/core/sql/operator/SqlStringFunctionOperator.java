/*
 * Validates calls to string functions by kind before each step falls through to the shared
 * function-operator checks. The count check wants at least two operands for concat, exactly three
 * for substr and exactly one for every other kind. Operand coercion runs the validator's
 * string-function coercion before the superclass coercion. The type check wants strings everywhere
 * except substr's second and third operands, which must be numbers. The result type is int for
 * length and string for every other kind.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.SqlTypeCategory;
import kd.bos.flydb.core.sql.type.TypeCoercion;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * 代表字符串函数类型操作符
 */
public class SqlStringFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlStringFunctionOperator(String name, SqlKind sqlKind) {
        super(name, sqlKind,
                OperandTypeInferences.FIRST_KNOWN,
                new StringFunctionReturnTypeInference(sqlKind));
    }

    @Override
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        int operandCount = call.getOperandCount();
        // Example: concat(a) has one operand and fails asking for 2; substr(s, 1) has two and
        // fails asking for 3; a one-operand function called with two operands fails asking for 1.
        if (getKind() == SqlKind.FUNC_CONCAT) {
            if (operandCount <= 1) {
                throw Exceptions.of(ErrorCode.OperatorRequireArgument2, call.getPosition(), name(), 2);
            }
        } else if (getKind() == SqlKind.FUNC_SUBSTR) {
            if (operandCount != 3) {
                throw Exceptions.of(ErrorCode.OperatorRequireArgument, call.getPosition(), name(), 3);
            }
        } else {
            if (operandCount != 1) {
                throw Exceptions.of(ErrorCode.OperatorRequireArgument, call.getPosition(), name(), 1);
            }
        }
        // The superclass count check runs only after the kind-specific rule above has passed.
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public void operandTypeCoercion(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        TypeCoercion typeCoercion = sqlValidator.getTypeCoercion();
        // The string-function coercion is applied to the call before the superclass coercion, so
        // the generic step sees operands this call has already adjusted.
        typeCoercion.stringFuncCoercion(scope, sqlNode.cast(SqlBasicCall.class));
        super.operandTypeCoercion(sqlValidator, scope, sqlNode);
    }

    @Override
    public void checkOperandType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        // Kinds outside STRING_FUNC_KINDS skip these checks and go straight to the superclass
        // check.
        if (getKind().isBelong(SqlKind.STRING_FUNC_KINDS)) {
            List<SqlNode> operandList = sqlNode.cast(SqlBasicCall.class).getOperandList();
            for (int i = 0; i < operandList.size(); i++) {
                SqlNode operandNode = operandList.get(i);
                DataType dataType = sqlValidator.inferDataType(operandNode, scope);
                // Example: for substr(name, 1, 3), operand 0 must be a string and operands 1 and 2
                // must be numbers; for concat, every operand must be a string.
                if (i == 0 || getKind() != SqlKind.FUNC_SUBSTR) {
                    if (dataType.getCategory() != SqlTypeCategory.STRING) {
                        throw Exceptions.of(ErrorCode.OperatorRequireStringArgument, sqlNode.getPosition(), name());
                    }
                } else {
                    if (dataType.getCategory() != SqlTypeCategory.NUMBER) {
                        throw Exceptions.of(ErrorCode.OperatorRequireNumberArgumentType, sqlNode.getPosition(), name());
                    }
                }
            }
        }
        super.checkOperandType(sqlValidator, scope, sqlNode);
    }

    /**
     * Picks the result type from the kind fixed at construction alone, without looking at the
     * operands.
     */
    private static class StringFunctionReturnTypeInference implements ReturnTypeInference {

        private final SqlKind sqlKind;

        public StringFunctionReturnTypeInference(SqlKind sqlKind) {
            this.sqlKind = sqlKind;
        }

        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            // Length yields int; every other kind, including concat and substr, yields string.
            if (sqlKind == SqlKind.FUNC_LENGTH) {
                return sqlValidator.getTypeFactory().buildInt();
            }
            return sqlValidator.getTypeFactory().buildString();
        }

    }

}
