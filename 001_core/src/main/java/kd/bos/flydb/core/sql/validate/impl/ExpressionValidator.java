/*
 * Walks an expression tree, resolves each column against the scope and rebuilds the tree with the
 * resolved identifiers. Along the way it rejects operators and column forms the clause does not
 * allow. Identifiers become new nodes with the full path from the lookup. Aliased expressions are
 * rebuilt around their validated left side, and nested queries are passed to the scope's
 * validator. Callers should use the returned node, which holds the resolved identifiers.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.util.ASTTraver;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * <pre>
 * 用于在 Validator 阶段对一个 $SqlNode 进行校验.
 *
 * ex.
 *     如果表达式中包含了不允许的字段则抛出异常
 *     如果表达式中出现了不允许的操作则抛出异常
 * </pre>
 **/
public class ExpressionValidator extends ASTTraver {

    private final SqlValidatorScope scope;

    /**
     * Operator kinds rejected with UnsupportedOperator; null or empty means no restriction.
     */
    private final SqlKind[] unsupportedSqlKinds;

    private final SqlClause sqlClause;

    /**
     * Both flags stay false with the three-argument constructor, so star and struct columns are
     * then rejected.
     */
    private boolean allowStar = false;

    private boolean allowStruct = false;

    public ExpressionValidator(
            SqlValidatorScope scope,
            SqlKind[] unsupportedSqlKinds,
            SqlClause sqlClause
    ) {
        this.scope = scope;
        this.unsupportedSqlKinds = unsupportedSqlKinds;
        this.sqlClause = sqlClause;
    }

    public ExpressionValidator(
            SqlValidatorScope scope,
            SqlKind[] unsupportedSqlKinds,
            SqlClause sqlClause,
            boolean allowStar,
            boolean allowStruct
    ) {
        this.scope = scope;
        this.unsupportedSqlKinds = unsupportedSqlKinds;
        this.sqlClause = sqlClause;
        this.allowStar = allowStar;
        this.allowStruct = allowStruct;
    }

    public SqlNode validate(SqlNode sqlNode) {
        return sqlNode.accept(this);
    }

    @Override
    public SqlNode visitSqlIdentifier(SqlIdentifier node) {
        if (node.isStar()) {
            if (!this.allowStar) {
                throw Exceptions.of(ErrorCode.SyntaxError, node.getPosition(), node.toString());
            }
            return node;
        }

        // A column found in no visible table gives ColumnNotExist, and an unqualified id present
        // in two joined tables gives ColumnAmbiguous. A single match is replaced by an identifier
        // with its full lookup path.
        List<SqlValidatorScope.LookupPath> lookupPaths = this.scope.lookupScopeChild(node);
        if (lookupPaths.size() == 0) {
            throw Exceptions.of(ErrorCode.ColumnNotExist, node.getPosition(), node.toString());
        } else if (lookupPaths.size() == 1) {
            // A struct column is accepted only where allowStruct is set; the error names the
            // clause.
            if (lookupPaths.get(0).dataType.isStruct() && !this.allowStruct) {
                throw Exceptions.of(ErrorCode.UnsupportedStructField, node.getPosition(), this.sqlClause);
            }
            return new SqlIdentifier(node.getPosition(), lookupPaths.get(0).path);
        } else {
            throw Exceptions.of(ErrorCode.ColumnAmbiguous, node.getPosition(), node.toString());
        }
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall node) {
        if (node.getKind() == SqlKind.AS) {
            SqlBasicCall call = node.cast(SqlBasicCall.class);
            SqlNode left = call.getOperand(0);
            SqlNode right = call.getOperand(1);
            // Only the expression is validated; the alias on the right is kept as it is, since it
            // names no column in the scope.
            return new SqlBasicCall(
                    call.getPosition(),
                    call.getKind(),
                    call.getOperator(),
                    left.accept(this),
                    right
            );
        }

        if (unsupportedSqlKinds == null || unsupportedSqlKinds.length == 0) {
            return super.visitSqlBasicCall(node);
        }

        if (node.getKind().isBelong(unsupportedSqlKinds)) {
            throw Exceptions.of(ErrorCode.UnsupportedOperator, node.getOperator().name(), this.sqlClause);
        }

        return super.visitSqlBasicCall(node);
    }

    @Override
    public SqlNode visitSqlOrderBy(SqlOrderBy node) {
        // A subquery is validated by the scope's validator as a query of its own, and the result
        // replaces the node.
        return this.scope.getSqlValidator().validate(node);
    }

    @Override
    public SqlNode visitSqlSelect(SqlSelect node) {
        return this.scope.getSqlValidator().validate(node);
    }
}
