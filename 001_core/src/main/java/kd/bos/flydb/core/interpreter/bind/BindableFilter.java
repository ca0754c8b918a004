/*
 * Filter node whose binding builds a new filter over the same input, with its condition passed
 * through BindHelp so that dynamic parameters become literals.
 */
package kd.bos.flydb.core.interpreter.bind;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Filter;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexNode;

public class BindableFilter extends Filter implements BindableNode {
    public BindableFilter(RelNode input, RexNode condition) {
        super(input, condition);
    }

    @Override
    public BindableNode bind(Context context) {
        return new BindableFilter(input, BindHelp.bind(condition, context));
    }
}
