package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * Functions of the server and session (VERSION, CURRENT_USER, CURRENT_SCHEMA): no arguments, a
 * string result, written as the bare name.
 */
public class SqlExtFunctionOperator extends SqlFunctionOperatorImpl {

    public SqlExtFunctionOperator(String name, SqlKind kind) {
        // An operand type inference is kept although there are no operands: without one the
        // validator looks into a first operand.
        super(name, kind, OperandTypeInferences.FIRST_KNOWN,
                (sqlValidator, scope, sqlNode) -> sqlValidator.getTypeFactory().buildString());
    }

    @Override
    public void checkOperandCount(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode) {
        // Any argument at all is refused, and the error reports 0 as the required count.
        if (sqlNode.cast(SqlBasicCall.class).getOperandCount() != 0) {
            throw Exceptions.of(ErrorCode.FunctionRequireArgument, sqlNode.getPosition(), name(), 0);
        }
        // getSyntax() is FUNCTION_ID here, so the base count check returns without checking
        // anything. The zero-argument rule above is the only count rule.
        super.checkOperandCount(sqlValidator, scope, sqlNode);
    }

    @Override
    public SqlSyntax getSyntax() {
        // unParse in the base sends FUNCTION_ID to the same function writer as FUNCTION, with the
        // same flag.
        return SqlSyntax.FUNCTION_ID;
    }
}
