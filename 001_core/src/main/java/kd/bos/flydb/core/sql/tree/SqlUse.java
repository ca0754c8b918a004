/*
 * Represents a USE-style statement of a caller-given kind that carries a list of name strings
 * instead of node operands.
 */
package kd.bos.flydb.core.sql.tree;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.util.ASTVisitor;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

public class SqlUse extends SqlCall {
    private final SqlOperator sqlOperator;
    private List<String> names;

    public SqlUse(SqlParserPosition position, SqlKind sqlKind, List<String> names) {
        super(position, sqlKind);
        this.sqlOperator = SqlOperators.of(sqlKind);
        this.names = names;
    }

    @Override
    public SqlOperator getOperator() {
        return sqlOperator;
    }

    @Override
    public List<SqlNode> getOperandList() {
        // A new empty list on each call, so generic operand walks find no children, and the names
        // are reachable only through getNames.
        return new ArrayList<>();
    }

    @Override
    public <T> T accept(ASTVisitor<T> visitor) {
        // Dispatches to the visitor's generic visitSqlCall rather than to a USE-specific method,
        // whereas validate goes to validateSqlUse.
        return visitor.visitSqlCall(this);
    }

    @Override
    public void validate(SqlValidator validator, SqlValidatorScope scope) {
        validator.validateSqlUse(this);
    }

    public List<String> getNames() {
        // Returns the same list reference the constructor stored, so changes by the caller show up
        // here.
        return names;
    }

}
