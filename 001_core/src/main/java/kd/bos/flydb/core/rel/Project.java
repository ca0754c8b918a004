/*
 * Relation node that evaluates an expression list over one input; its row type is either built
 * from parallel field name and type lists or given whole.
 */
package kd.bos.flydb.core.rel;

import java.util.List;

import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

public class Project extends SingleRel {

    /**
     * Expressions are kept as given; the translator builds them in select-list order.
     */
    public final RexNodeList exprList;

    public Project(RelNode input, RexNodeList exprList, List<String> fieldNameList, List<DataType> typeList, DataTypeFactory typeFactory){
        super(input);

        this.exprList = exprList;
        this.type = new TupleDataType("TupleType", fieldNameList, typeList);
    }

    public Project(RelNode input, RexNodeList exprList, DataType type) {
        super(input, type);
        this.exprList = exprList;
    }
}
