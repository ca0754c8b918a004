/*
 * Sort node whose binding rebuilds every sort item with the same ordering and a bound expression,
 * binds the offset and limit expressions, and builds a new sort over the same input.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rex.RexNode;

public class BindableSort extends Sort implements BindableNode {
    public BindableSort(RelNode input, RexNode offset, RexNode limit, List<SortItem> sortItemList) {
        super(input, offset, limit, sortItemList);
    }

    @Override
    public BindableNode bind(Context context) {
        List<SortItem> newSortItemList = new ArrayList<>(sortItemList.size());
        for(SortItem item: sortItemList){
            newSortItemList.add(new SortItem(item.ordering, BindHelp.bind(item.expression, context)));
        }
        // offset and limit go to BindHelp.bind as they are; a null one fails every instanceof test
        // and comes back null.
        return new BindableSort(input, BindHelp.bind(offset, context), BindHelp.bind(limit, context), newSortItemList);
    }
}
