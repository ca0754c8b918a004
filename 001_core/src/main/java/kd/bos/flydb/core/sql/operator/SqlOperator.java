package kd.bos.flydb.core.sql.operator;

import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.unparse.SqlWriter;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * The operator of a call: its SQL name and kind, how it binds, how it is validated and typed, and
 * how it is written back.
 */
public interface SqlOperator {

    /**
     * The SQL text of the operator, e.g. "+", "NOT IN", "COUNT".
     */
    String name();

    SqlKind getKind();

    /**
     * This is the doubled precedence plus an associativity step (see SqlOperatorImpl). It is
     * compared with the bounds passed to unParse when a call is written back.
     */
    int getLeftPrecedence();

    int getRightPrecedence();

    SqlSyntax getSyntax();

    boolean needsSpace();

    /**
     * Types the operands of a call from its expected result, for operands whose own type is not
     * known (dynamic parameters, NULL); may be null.
     */
    OperandTypeInference getOperandTypeInference();

    /**
     * Validates a call of this operator and returns its result type.
     */
    DataType inferReturnType(SqlValidator sqlValidator, SqlValidatorScope scope, SqlNode sqlNode);

    /**
     * leftPrec and rightPrec are the bounds set by whatever surrounds this call. The statements in
     * SqlOperators pass 0, 0 for a clause.
     */
    void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec);
}
