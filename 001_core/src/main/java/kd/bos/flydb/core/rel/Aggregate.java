/*
 * Relational node that groups its single input by column positions and computes aggregate calls
 * over it. Its row type is either built from parallel lists of field names and types or given
 * directly.
 */
package kd.bos.flydb.core.rel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * 不支持 groupSets、groupSetCount、isSimple(...)
 */
public class Aggregate extends SingleRel {
    public final List<Integer> groupList;
    public final List<AggCall> aggCallList;

    /**
     * Copies the group and call lists, so later changes to the caller's lists do not reach this
     * node. The name and type lists must be parallel, with one entry per output column.
     */
    public Aggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, List<String> fieldNameList, List<DataType> fieldTypeList, DataTypeFactory typeFactory) {
        super(input);
        this.groupList = new ArrayList<>(groupList);
        this.aggCallList = new ArrayList<>(aggCallList);
        this.type = new TupleDataType("AggregateProject", fieldNameList, fieldTypeList);
    }

    public Aggregate(RelNode input, List<Integer> groupList, List<AggCall> aggCallList, DataType rowType) {
        super(input);
        this.groupList = new ArrayList<>(groupList);
        this.aggCallList = new ArrayList<>(aggCallList);
        this.type = rowType;
    }

    /**
     * One aggregate: its operator, input column position, distinct and null-handling flags, and
     * result type.
     */
    public static class AggCall {
        public final SqlOperator operator;
        // 对应input rel中的下标 (select count(name) ... => aggCall[count(#index)] index => 0)
        public final Integer index;
        public final boolean distinct;
        /**
         * AggTranslator sets this exactly when the operand was found in the input, that is, when
         * index >= 0.
         */
        public final boolean ignoreNull;
        public final DataType type;

        public AggCall(SqlOperator operator, Integer index, boolean distinct, boolean ignoreNull, DataType type) {
            this.operator = operator;
            this.index = index;
            this.distinct = distinct;
            this.ignoreNull = ignoreNull;
            this.type = type;
        }
    }
}
