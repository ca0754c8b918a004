package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;

/**
 * A function, written NAME(arg, ...). Its own parentheses group its arguments, so it binds tighter
 * than any operator around it.
 */
public class SqlFunctionOperatorImpl extends SqlOperatorImpl {

    /**
     * Functions are left-associative, so this gives a left precedence of 200 and a right of 201.
     * Both are above every operator in SqlOperators.
     */
    private static final int FUNCTION_PRECEDENCE = 100;

    public SqlFunctionOperatorImpl(String name, SqlKind kind, OperandTypeInference operandTypeInference,
                                   ReturnTypeInference returnTypeInference) {
        // FUNCTION syntax makes the base checkOperandCount return without a check, so each
        // function subclass must check its own count.
        super(name, kind, FUNCTION_PRECEDENCE, true, operandTypeInference, returnTypeInference);
    }

    @Override
    public SqlSyntax getSyntax() {
        return SqlSyntax.FUNCTION;
    }
}
