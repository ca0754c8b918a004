/*
 * Join node whose binding builds a new join over the same left and right inputs and the same join
 * type, binding only the condition through BindHelp; BindHelp then binds the two inputs
 * afterwards.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Join;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.sql.tree.SqlJoinType;

public class BindableJoin extends Join implements BindableNode{

    public BindableJoin(RelNode left, RelNode right, SqlJoinType joinType, RexNode condition) {
        super(left, right, joinType, condition);
    }

    @Override
    public BindableNode bind(Context context) {
        return new BindableJoin(left, right, joinType, BindHelp.bind(condition, context));
    }
}
