/*
 * Checks that an expression in a grouped query uses only GROUP BY expressions or aggregates.
 * validate first runs a plain ExpressionValidator, which resolves columns to full paths, then
 * walks that result with this visitor. An identifier or call equal to a GROUP BY entry passes, and
 * an aggregate call passes once its arguments are searched for nested aggregates. Any other call
 * is checked operand by operand. Failures are reported as ExpressionNotBelongGroup or
 * AggregateFunctionNest.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;

/**
 * 检查分组列与条件或者聚合函数中的列是否属于同一个表达式
 **/
public class AggExpressionValidator extends ExpressionValidator {
    private final SqlValidatorScope scope;
    private final SqlClause sqlClause;

    private final ExpressionValidator expressionValidator;

    private final AggFinder aggFinder;

    private SqlNodeList groupList;

    public AggExpressionValidator(SqlValidatorScope scope, SqlNodeList groupList, SqlClause sqlClause) {
        super(scope, null, sqlClause);
        this.scope = scope;
        this.sqlClause = sqlClause;
        this.groupList = groupList;

        // Star and struct columns are allowed only in the select list; the resolving pass gets
        // these flags.
        boolean allowStar = (sqlClause == SqlClause.SELECT_LIST);
        boolean allowStruct = (sqlClause == SqlClause.SELECT_LIST);

        this.expressionValidator = new ExpressionValidator(scope, null, sqlClause, allowStar, allowStruct);

        // 聚合函数的参数中不允许再出现聚合函数
        this.aggFinder = new AggFinder(node -> {
            throw Exceptions.of(ErrorCode.AggregateFunctionNest, node.getPosition(),
                    node.toSql());
        });

        // A missing GROUP BY becomes an empty list, so every bare column outside an aggregate
        // fails, e.g. b in SELECT b, COUNT(*).
        if (this.groupList == null) {
            this.groupList = new SqlNodeList(SqlParserPosition.ZERO);
        }
    }

    @Override
    public SqlNode validate(SqlNode sqlNode) {
        sqlNode = sqlNode.accept(expressionValidator);
        // The grouping check runs on the resolved tree, whose identifiers carry the full paths
        // that equalsOnExpression compares; its return value is not used.
        sqlNode.accept(this);
        return sqlNode;
    }

    @Override
    public SqlNode visitSqlIdentifier(SqlIdentifier node) {
        for (SqlNode sqlNode : groupList) {
            if (sqlNode.equalsOnExpression(node)) {
                return node;
            }
        }

        throw Exceptions.of(ErrorCode.ExpressionNotBelongGroup, node.getPosition(),
                node.toSql());
    }

    @Override
    public SqlNode visitSqlBasicCall(SqlBasicCall node) {
        if (node.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
            for (SqlNode sqlNode : node.getOperandList()) {
                sqlNode.accept(aggFinder);
            }
            return node;
        }

        for (SqlNode sqlNode : groupList) {
            if (sqlNode.equalsOnExpression(node)) {
                return node;
            }
        }

        // With GROUP BY a, the call a + 1 is not a group entry and falls through to here, where
        // its operand a then matches. Any error from the operands, even a nested aggregate, is
        // reported as ExpressionNotBelongGroup for this whole call.
        try {
            return super.visitSqlBasicCall(node);
        } catch (Exception e) {
            throw Exceptions.of(ErrorCode.ExpressionNotBelongGroup, node.getPosition(),
                    node.toSql());
        }
    }

}
