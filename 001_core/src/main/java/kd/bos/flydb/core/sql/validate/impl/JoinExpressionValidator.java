/*
 * Validates a JOIN ON condition: only AND, OR and equality calls may appear, and subqueries are
 * rejected. Columns are resolved by ExpressionValidator, with star and struct columns refused.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * 用于验证 JOIN 表达式的合法性的验证器
 * <p>
 * 只允许 AND、OR 与 equals 比较,且不支持子查询
 **/
public class JoinExpressionValidator extends ExpressionValidator {

    private static final SqlKind[] allowSqlKind = new SqlKind[]{SqlKind.AND, SqlKind.OR, SqlKind.EQUALS};

    public JoinExpressionValidator(SqlValidatorScope scope) {
        // Null unsupported kinds leaves all operator checks to the allow list here.
        super(scope, null, SqlClause.ON);
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall node) {
        // For ON a.id = b.id AND a.x > 1, the > call is none of the three kinds and fails with
        // UnsupportedOperator.
        if (!node.getKind().isBelong(allowSqlKind)) {
            throw Exceptions.of(ErrorCode.UnsupportedOperator, node.getPosition(),
                    node.getOperator().name(),
                    "JOIN");
        }
        return super.visitSqlBasicCall(node);
    }

    @Override
    public SqlNode visitSqlOrderBy(SqlOrderBy node) {
        throw Exceptions.of(ErrorCode.UnsupportedSubQuery, "JOIN");
    }

    @Override
    public SqlNode visitSqlSelect(SqlSelect node) {
        throw Exceptions.of(ErrorCode.UnsupportedSubQuery, "JOIN");
    }
}
