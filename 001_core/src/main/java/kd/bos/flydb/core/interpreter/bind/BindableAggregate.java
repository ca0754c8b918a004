/*
 * Aggregate node for bindable plans; binding returns the node itself, so its grouping and
 * aggregate calls are not rebound, while BindHelp still binds its inputs.
 */
package kd.bos.flydb.core.interpreter.bind;

import java.util.List;

import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;

public class BindableAggregate extends Aggregate implements BindableNode{
    public BindableAggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, List<String> fieldNameList, List<DataType> fieldTypeList, DataTypeFactory typeFactory) {
        super(input, groupList, aggCallList, fieldNameList, fieldTypeList, typeFactory);
    }

    public BindableAggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, DataType rowType) {
        super(input, groupList, aggCallList, rowType);
    }

    @Override
    public BindableNode bind(Context context) {
        // Because this same object is returned, BindHelp's identity check leaves it in its parent.
        return this;
    }
}
