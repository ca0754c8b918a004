/*
 * Visits a tree and rewrites it in place. Each child of a call or list is visited, and the node it
 * returns is stored back at the same index, so a subclass can substitute a node by returning a
 * different one from its visit method.
 */
package kd.bos.flydb.core.sql.util;

import java.util.List;

import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;

/**
 * 遍历AST的每个节点，并将每个子节点的返回结果设置回去
 */
public abstract class ASTTraver extends BaseASTVisitor<SqlNode> {

    @Override
    public SqlNode visitChildren(SqlNode node) {

        if (node instanceof SqlCall) {
            SqlCall call = (SqlCall) node;
            List<SqlNode> operandList = call.getOperandList();
            for (int i = 0; i < call.getOperandCount(); i++) {
                // Null operands are left in place; only non-null ones are visited and replaced.
                if (operandList.get(i) != null) {
                    call.setOperand(i, operandList.get(i).accept(this));
                }
            }

            // The same call object is returned, so its parent keeps it unchanged.
            return node;
        } else if (node instanceof SqlNodeList) {
            SqlNodeList list = ((SqlNodeList) node);
            for (int i = 0; i < list.size(); i++) {
                list.set(i, list.get(i).accept(this));
            }
            return list;
        }
        // literal/dynamicParam/data type/identifier
        return node;
    }
}
