/*
 * Plan node whose bind, row type, input lookup and input list all return null, and whose
 * replaceInput does nothing with its arguments.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.type.DataType;

public class BindableMergedTableScan implements RelNode, BindableNode {
    @Override
    public BindableNode bind(Context context) {
        return null;
    }

    @Override
    public DataType getRowType() {
        return null;
    }

    @Override
    public RelNode getInput(int i) {
        return null;
    }

    @Override
    public List<RelNode> getInputList() {
        return null;
    }

    @Override
    public void replaceInput(int i, RelNode relNode) {
    }
}
