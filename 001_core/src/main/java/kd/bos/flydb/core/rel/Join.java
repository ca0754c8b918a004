/*
 * Relational node combining two inputs under a join type and a condition. Its row type is built
 * from both inputs' row types at construction. Inputs are addressed by position, 0 for left and 1
 * for right, and getInputList returns a new list of both in that order, which Planner's edges
 * follow.
 */
package kd.bos.flydb.core.rel;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class Join implements RelNode {
    public final SqlJoinType joinType;
    public final RexNode condition;
    protected RelNode left;
    protected RelNode right;
    protected DataType type;

    public Join(RelNode left, RelNode right, SqlJoinType joinType, RexNode condition) {
        this.left = left;
        this.right = right;
        this.joinType = joinType;
        this.condition = condition;
        // Computed once; replacing an input later does not recompute it.
        this.type = DataTypeFactory.instance.buildJoinType(left.getRowType(), right.getRowType());
    }

    @Override
    public DataType getRowType() {
        return this.type;
    }

    @Override
    public List<RelNode> getInputList() {
        return Lists.newArrayList(this.left, this.right);
    }

    @Override
    public RelNode getInput(int i) {
        switch (i) {
            case 0 : return left;
            case 1 : return right;
            // Any other position raises an unexpected error.
            default : throw Exceptions.of(ErrorCode.Unexpected);
        }
    }

    @Override
    public void replaceInput(int i, RelNode input) {
        switch (i) {
            case 0 : left = input; break;
            case 1 : right = input; break;
            default : throw Exceptions.of(ErrorCode.Unexpected);
        }
    }
}
