/*
 * Operator for a two-operand unary form: operand 0 must be a literal and operand 1 is an
 * expression. The count check requires exactly two operands and a literal first operand, and it
 * does not delegate to the superclass check. The result type is whatever the validator infers for
 * the second operand.
 */
package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * 一元操作符：第一个参数为字面量的运算符，第二个参数为表达式
 *
 * 计算的结果是第二个参数（表达式）的类型
 */
public class SqlUnaryOperator extends SqlOperatorImpl {

    /**
     * Shared instance named unary, so callers need not build their own.
     */
    public static final SqlUnaryOperator operator = new SqlUnaryOperator("unary");

    public SqlUnaryOperator(String name) {
        super(name, SqlKind.UNARY, 80, true, null, new UnaryReturnTypeInference());
    }

    @Override
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
        if (call.getOperandCount() != 2) {
            throw Exceptions.of(ErrorCode.OperatorRequireArgument, sqlNode.getPosition(), name(), 2);
        }
        // A non-literal first operand, such as a column reference, raises an internal error that
        // carries no source position.
        if (call.getOperand(0).getKind() != SqlKind.LITERAL) {
            throw Exceptions.of(ErrorCode.InnerUnexpected_UnaryNeedLiteral);
        }
    }

    private static class UnaryReturnTypeInference implements ReturnTypeInference {

        @Override
        public DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
            SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);
            // Only operand 1 is inferred; the literal in operand 0 has no effect on the result
            // type.
            return sqlValidator.inferDataType(call.getOperand(1), scope);
        }

    }

}
