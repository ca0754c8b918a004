/*
 * Plan node that orders, skips and caps the rows of its single input. It carries the sort keys
 * with their directions, together with the offset and limit expressions.
 */
package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.rex.RexNode;

public class Sort extends SingleRel {
    public final RexNode offset;
    public final RexNode limit;
    public final List<SortItem> sortItemList;

    /**
     * <pre>
     * 1. sort: order by, offset, limit
     * 2. order by
     * 3. offset/limit
     * </pre>
     */
    public Sort(RelNode input, RexNode offset, RexNode limit, List<SortItem> sortItemList) {
        // Rows pass through with the same shape, so the row type is taken from the input; the
        // input therefore must not be null.
        super(input, input.getRowType());
        this.offset = offset;
        this.limit = limit;
        this.sortItemList = sortItemList;
    }

    /**
     * One sort key, made of an expression and whether it sorts ascending or descending.
     */
    public static class SortItem {
        public final Ordering ordering;
        public final RexNode expression;

        public SortItem(Ordering ordering, RexNode expression) {
            this.ordering = ordering;
            this.expression = expression;
        }
    }

    public static enum Ordering {
        ASC, DESC;
    }

}
