/*
 * Relational node that keeps the input rows satisfying a condition; its row type is the input's.
 */
package kd.bos.flydb.core.rel;

import kd.bos.flydb.core.rex.RexNode;

public class Filter extends SingleRel {
    public RexNode condition;

    public Filter(RelNode input, RexNode condition) {
        super(input, input.getRowType());
        this.condition = condition;
    }
}
