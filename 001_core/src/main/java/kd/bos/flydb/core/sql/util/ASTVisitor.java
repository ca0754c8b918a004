/*
 * Generic visitor contract over the SQL tree, with one visit method per node kind and a default
 * child traversal. visitChildren starts from defaultResult and visits each non-null operand of a
 * call, or each non-null item of a list, in index order. It folds each child's result into the
 * running value with aggregateResult and consults shouldVisitNextChild before every step. Any
 * other node returns defaultResult unchanged. Implementations steer the walk by overriding these
 * three hooks rather than the loop.
 */
package kd.bos.flydb.core.sql.util;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlSetVariable;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;

/**
 * This interface defines the methods for AST visitor.
 */
public interface ASTVisitor<T> {
    T visitSqlCall(SqlCall node);

    T visitSqlBasicCall(SqlBasicCall node);

    T visitSqlDynamicParam(SqlDynamicParam node);

    T visitSqlIdentifier(SqlIdentifier node);

    T visitSqlJoin(SqlJoin node);

    T visitSqlLiteral(SqlLiteral node);

    T visitSqlNodeList(SqlNodeList node);

    T visitSqlOrderBy(SqlOrderBy node);

    T visitSqlSelect(SqlSelect node);

    T visitSqlShow(SqlShow node);

    T visitSqlCase(SqlCase node);

    T visitSqlShowVariables(SqlShowVariables sqlShowVariables);

    T visitSqlSetVariable(SqlSetVariable sqlSetVariable);

    /**
     * By default the running value is replaced, so visitChildren returns the result of the last
     * non-null child it visited, or defaultResult when there is none.
     */
    default T aggregateResult(T aggregate, T next) {
        return next;
    }

    /**
     * It is checked before each child with the result aggregated so far; returning false ends the
     * loop and returns that result, which allows an early exit.
     */
    default boolean shouldVisitNextChild(SqlNode node, T currentResult) {
        return true;
    }

    default T visitChildren(SqlNode node) {
        T result = defaultResult();
        if (node instanceof SqlCall) {
            SqlCall call = (SqlCall) node;
            List<SqlNode> operandList = call.getOperandList();
            for (int i = 0; i < call.getOperandCount() && shouldVisitNextChild(node, result); i++) {
                SqlNode nextNode = operandList.get(i);
                // A null child is skipped and leaves the running result untouched.
                if (nextNode != null) {
                    T next = nextNode.accept(this);
                    result = aggregateResult(result, next);
                }
            }
            return result;
        } else if (node instanceof SqlNodeList) {
            SqlNodeList nodeList = (SqlNodeList) node;
            for (int i = 0; i < nodeList.size() && shouldVisitNextChild(node, result); i++) {
                SqlNode nextNode = nodeList.get(i);
                if (nextNode != null) {
                    T next = nextNode.accept(this);
                    result = aggregateResult(result, next);
                }
            }
            return result;
        } else {
            // literal/dynamicParam/data type/identifier
            return result;
        }
    }

    /**
     * Null by default; it is both the starting value of the fold and the answer for nodes whose
     * children are not walked.
     */
    default T defaultResult() {
        return null;
    }

}
