/*
 * Normalizes a parsed tree in one traversal. Each call's operands are rewritten bottom-up, and
 * unresolved function calls get the operator looked up by name. An ORDER BY wrapper around a
 * SELECT is folded into that SELECT when the SELECT has no ORDER BY of its own. apply returns the
 * visitor's result, which is a different node than its input when the root was such a wrapper.
 */
package kd.bos.flydb.core.sql.validate.impl;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.operator.UnresolvedFunctionOperator;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.util.ASTTraver;

public class SqlNodeRewrite {

    public static final SqlNodeRewrite instance = new SqlNodeRewrite();

    private final Rewriter rewriter = new Rewriter();

    public SqlNode apply(SqlNode sqlNode) {
        return sqlNode.accept(rewriter);
    }

    private static class Rewriter extends ASTTraver {

        @Override
        public SqlNode visitSqlBasicCall(SqlBasicCall node) {
            // Operands are visited before the call itself, and each is replaced by what its visit
            // returns, so a child ORDER BY wrapper is swapped for its SELECT.
            for(int i = 0; i < node.getOperandList().size(); i++) {
                SqlNode sqlNode = node.getOperand(i);
                node.setOperand(i, sqlNode.accept(this));
            }
            // The operator becomes the one SqlOperators.func returns for the unresolved operator's
            // name.
            if(node.getKind() == SqlKind.UNRESOLVED_FUNCTION) {
                UnresolvedFunctionOperator unresolvedOperator = (UnresolvedFunctionOperator)node.getOperator();
                SqlOperator functionOperator = SqlOperators.func(unresolvedOperator.name());
                node.setOperator(functionOperator);
            }
            return node;
        }

        @Override
        public SqlNode visitSqlOrderBy(SqlOrderBy node) {
            SqlNode query = node.getOperand(SqlOrderBy.QUERY_OPERAND);
            if (query instanceof SqlSelect) {
                SqlSelect select = (SqlSelect) query;
                // ORDER BY, OFFSET and LIMIT are folded into the SELECT only when it has no ORDER
                // BY of its own, and then the wrapper node is dropped.
                SqlNodeList orderByList = (SqlNodeList) select.getOperand(SqlSelect.ORDER_BY_OPERAND);
                if (orderByList == null) {
                    select.setOperand(SqlSelect.ORDER_BY_OPERAND,node.getOperand(SqlOrderBy.ORDER_OPERAND));
                    select.setOperand(SqlSelect.OFFSET_OPERAND,node.getOperand(SqlOrderBy.OFFSET_OPERAND));
                    select.setOperand(SqlSelect.LIMIT_OPERAND,node.getOperand(SqlOrderBy.LIMIT_OPERAND));
                    // The merged SELECT is still visited so its own children are rewritten, then
                    // it is returned in place of the wrapper.
                    visitSqlSelect(select);
                    return select;
                }
            }
            return super.visitSqlOrderBy(node);
        }
    }
}
