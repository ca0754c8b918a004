/*
 * Gathers the parts of an aggregating query before translation: group expressions, select items,
 * having, order-by items, limit and offset. While collecting, it walks each expression and records
 * every distinct aggregate call once. Each group expression and aggregate operand is recorded once
 * in a pre-projection list, compared by expression equality rather than identity. AggTranslator
 * reads these lists to build the pre-projection, the aggregate and the final projection. Group
 * expressions take the first positions of the pre-projection list only when collectGroupList runs
 * before the other collectors.
 */
package kd.bos.flydb.core.rel;

import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;

public class AggCollector {
    // cast(abs(name)), abs(name), abs(other) ...
    private final SqlNodeList preNodeList = new SqlNodeList(SqlParserPosition.ZERO);
    // count(0), count(1), avg(0), ...
    private final SqlNodeList aggCallList = new SqlNodeList(SqlParserPosition.ZERO);
    // abs(name),  upper(name)
    private final SqlNodeList groupNodeList = new SqlNodeList(SqlParserPosition.ZERO);
    /**
     * Kept in order with duplicates, since each item becomes an output column.
     */
    private final SqlNodeList selectList = new SqlNodeList(SqlParserPosition.ZERO);
    /**
     * Deduplicated by expression.
     */
    private final SqlNodeList orderByList = new SqlNodeList(SqlParserPosition.ZERO);
    private SqlNode having;
    private SqlNode limit;
    private SqlNode offset;
    private final RelTranslator.Blackboard bb;

    public AggCollector(RelTranslator.Blackboard bb) {
        this.bb = bb;
    }

    /**
     * A group expression already in the pre-projection list is skipped entirely, so it is not
     * added to the group list either. For example, GROUP BY a, a yields one group column.
     */
    public void collectGroupList(SqlNodeList groups) {
        for (SqlNode group : groups) {
            if (lookupPreNodeList(group) < 0) {
                preNodeList.add(group);
                groupNodeList.add(group);
            }
        }
    }

    public void collectSelectList(SqlNodeList selectList) {
        for (SqlNode sqlNode : selectList) {
            this.selectList.add(sqlNode);
            collect0(sqlNode);
        }
    }

    public void collectHaving(SqlNode having) {
        if (having == null) return;
        // SqlId, SqlBasicCall, SqlNumericLiteral, ...
        this.having = having;
        collect0(having);
    }

    public void collectOrderByList(SqlNode sqlNode) {
        if (sqlNode == null) return;
        SqlNodeList orderByList = sqlNode.cast(SqlNodeList.class);
        if (orderByList == null || orderByList.isEmpty()) return;
        for (SqlNode item : orderByList) {
            if (lookup0(this.orderByList, item) >= 0) {
                continue;
            }
            this.orderByList.add(item);
            collect0(item);
        }
    }

    public void collectLimitOffset(SqlNode limit, SqlNode offset) {
        this.limit = limit;
        this.offset = offset;
    }

    /**
     * A node already in the pre-projection list is not descended into, so the operands of a group
     * expression are not collected again. An AS node visits its aliased expression.
     */
    private void collect0(SqlNode sqlNode) {
        if (lookupPreNodeList(sqlNode) >= 0) {
            return;
        }
        if (sqlNode.getKind() == SqlKind.AS) {
            collect0(sqlNode.cast(SqlBasicCall.class).getOperand(0));
        }
        if (sqlNode instanceof SqlCall) {
            // Each distinct aggregate is recorded once; for example, count(a) in both select and
            // having yields one entry.
            if (sqlNode.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS) && lookup0(aggCallList, sqlNode) < 0) {
                aggCallList.add(sqlNode);
                SqlCall call = sqlNode.cast(SqlCall.class);
                // preNodeList save not null operand which for aggCall; the star of count(*) names no column
                SqlNode operand = call.getOperand(0);
                if (operand != null && !(operand instanceof SqlIdentifier && ((SqlIdentifier) operand).isStar())
                        && lookupPreNodeList(operand) < 0) {
                    preNodeList.add(operand);
                }
            }
            // Operands are visited too, so aggregates nested inside other expressions are found.
            for (SqlNode node : ((SqlCall) sqlNode).getOperandList()) {
                collect0(node);
            }
        } else if (sqlNode instanceof SqlNodeList) {
            SqlNodeList list = sqlNode.cast(SqlNodeList.class);
            for (SqlNode node : list) {
                collect0(node);
            }
        }

    }

    public int lookupPreNodeList(SqlNode sqlNode) {
        return lookup0(preNodeList, sqlNode);
    }

    /**
     * Linear search by equalsOnExpression. Returns the first matching position, or -1 for a null
     * or empty list.
     */
    public int lookup0(SqlNodeList list, SqlNode node) {
        if (list == null || list.isEmpty()) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsOnExpression(node)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The translator shares this collector, so collection must be finished before trans is called.
     */
    public AggTranslator createAggTranslator(RelNode input) {
        return new AggTranslator(bb, this, input);
    }

    public SqlNodeList getPreNodeList() {
        return preNodeList;
    }

    public SqlNodeList getAggCallList() {
        return aggCallList;
    }

    public SqlNodeList getGroupNodeList() {
        return groupNodeList;
    }

    public SqlNodeList getSelectList() {
        return selectList;
    }

    public SqlNodeList getOrderByList() {
        return orderByList;
    }

    public SqlNode getHaving() {
        return having;
    }

    public SqlNode getLimit() {
        return limit;
    }

    public SqlNode getOffset() {
        return offset;
    }
}
