/*
 * Project node whose binding passes every output expression through BindHelp into a fresh list,
 * then builds a new project over the same input with the unchanged row type.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Project;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.type.DataType;

public class BindableProject extends Project implements BindableNode {
    public BindableProject(RelNode input, RexNodeList exprList, DataType rowType) {
        super(input, exprList, rowType);
    }

    @Override
    public BindableNode bind(Context context) {
        List<RexNode> newExprList = new ArrayList<>(exprList.size());
        // The list itself is new, but BindHelp still rewrites RexCall operands in place, so shared
        // call expressions in the old list also see the bound operands.
        for(RexNode rexNode: exprList){
            newExprList.add(BindHelp.bind(rexNode, context));
        }
        return new BindableProject(input, new RexNodeList(newExprList), this.getRowType());
    }
}
