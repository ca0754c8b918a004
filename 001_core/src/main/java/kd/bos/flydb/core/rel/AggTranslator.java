/*
 * Turns the collected parts of an aggregate query into a chain of relational nodes over the given
 * input. The chain is a pre-projection of group expressions and aggregate operands, then an
 * Aggregate, an optional Filter for having, an optional Sort for order by, limit and offset, and a
 * final Project for the select list. Each step wraps the previous input, so trans must run the
 * steps in this order. Aggregate operands are located by their position in the collector's
 * pre-projection list. The collector is handed to the blackboard before the having, sort and
 * select expressions are translated.
 */
package kd.bos.flydb.core.rel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.util.Utils;

public class AggTranslator {
    private final RelTranslator.Blackboard bb;
    private final AggCollector aggCollector;
    private final SqlValidator validator;
    /**
     * Grows outward as each step wraps it; trans returns the outermost node.
     */
    private RelNode input;

    public AggTranslator(RelTranslator.Blackboard bb, AggCollector aggCollector, RelNode input) {
        this.bb = bb;
        this.aggCollector = aggCollector;
        this.input = input;
        this.validator = bb.getSqlValidator();
    }

    public RelNode trans() {
        createPreProject();
        createAggregate();
        createProject();
        return this.input;
    }

    /**
     * Builds one column per pre-projection entry, named by its alias or position and typed by the
     * validator.
     */
    private void createPreProject() {
        RexNodeList rexNodeList = new RexNodeList();
        SqlNodeList sqlNodeList = aggCollector.getPreNodeList();
        List<String> fieldNameList = new ArrayList<>(sqlNodeList.size());
        List<DataType> fieldTypeList = new ArrayList<>(sqlNodeList.size());
        for (int i = 0; i < sqlNodeList.size(); i++) {
            SqlNode item = sqlNodeList.get(i);
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(validator.getValidateNodeType(item));
            if (item.getKind().isBelong(SqlKind.AGGREGATE_FUNCTIONS)) {
                SqlNode aggOperand = item.cast(SqlBasicCall.class).getOperand(0);
                // an aggregate without operand, e.g. count(*), adds no expression
                if (aggOperand != null) {
                    // Only the operand is projected, not the aggregate call itself.
                    rexNodeList.add(bb.transExpression(aggOperand));
                }
            } else {
                rexNodeList.add(bb.transExpression(item));
            }
        }
        this.input = new Project(this.input, rexNodeList, fieldNameList, fieldTypeList, this.bb.getSqlValidator().getTypeFactory());
    }

    /**
     * Group indexes are derived from the group count alone. They line up only while group
     * expressions occupy the first pre-projection positions.
     */
    private void createAggregate() {
        List<Integer> groupIndexList = Utils.expandNumber2List(aggCollector.getGroupNodeList().size());
        List<Aggregate.AggCall> aggCallList = getAggCallList();

        // Output columns are the group expressions followed by the aggregate calls. For example,
        // GROUP BY a with count(b) gives columns a, count(b).
        List<SqlNode> nodeList = new ArrayList<>(aggCollector.getGroupNodeList());
        nodeList.addAll(aggCollector.getAggCallList());
        List<String> fieldNameList = new ArrayList<>(nodeList.size());
        List<DataType> fieldTypeList = new ArrayList<>(nodeList.size());
        for (int i = 0; i < nodeList.size(); i++) {
            SqlNode item = nodeList.get(i);
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(this.bb.getSqlValidator().getValidateNodeType(item));
        }
        this.input = new Aggregate(
                this.input,
                groupIndexList,
                aggCallList,
                fieldNameList,
                fieldTypeList,
                this.bb.getSqlValidator().getTypeFactory());
    }

    /**
     * The collector is set on the blackboard before any expression below is translated, so each
     * transExpression call here runs with it in place.
     */
    private void createProject() {
        this.bb.setAggCollector(this.aggCollector);

        // having
        if (this.aggCollector.getHaving() != null) {
            this.input = new Filter(this.input, this.bb.transExpression(this.aggCollector.getHaving()));
        }

        // order by, limit and offset
        if (this.aggCollector.getOrderByList().size() > 0 || this.aggCollector.getLimit() != null || this.aggCollector.getOffset() != null) {
            // The sort list stays empty for a limit or offset without an order by.
            RexNode limit = this.aggCollector.getLimit() == null ? null : this.bb.transExpression(this.aggCollector.getLimit());
            RexNode offset = this.aggCollector.getOffset() == null ? null : this.bb.transExpression(this.aggCollector.getOffset());
            List<Sort.SortItem> sortList = new ArrayList<>(this.aggCollector.getOrderByList().size());
            for (SqlNode sqlNode : this.aggCollector.getOrderByList()) {
                // An item wrapped in a sort-direction marker is unwrapped to its operand. For
                // example, DESC x becomes a descending sort on x, while a bare x sorts ascending.
                if (sqlNode.getKind().isBelong(SqlKind.SORT_ITEM_ENDING)) {
                    // Any marker other than ASCENDING in this family gives a descending sort.
                    Sort.Ordering ordering = sqlNode.getKind() == SqlKind.ASCENDING ? Sort.Ordering.ASC : Sort.Ordering.DESC;
                    sortList.add(new Sort.SortItem(
                            ordering,
                            this.bb.transExpression(sqlNode.cast(SqlCall.class).getOperand(0))));
                } else {
                    sortList.add(new Sort.SortItem(Sort.Ordering.ASC, this.bb.transExpression(sqlNode)));
                }
            }
            // Offset and limit stay null when absent.
            this.input = new Sort(this.input, offset, limit, sortList);
        }

        // project
        List<SqlNode> selectList = this.aggCollector.getSelectList();
        // One output column per select item, in select order, duplicates included.
        RexNodeList list = new RexNodeList(selectList.size());
        List<String> fieldNameList = new ArrayList<>(selectList.size());
        List<DataType> fieldTypeList = new ArrayList<>(selectList.size());
        for (int i = 0; i < selectList.size(); i++) {
            SqlNode item = selectList.get(i);
            list.add(this.bb.transExpression(item));
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(validator.getValidateNodeType(item));
        }
        this.input = new Project(this.input, list, fieldNameList, fieldTypeList, this.validator.getTypeFactory());
    }

    /**
     * Builds one AggCall per collected aggregate, never distinct. With pre-projection [a, b],
     * count(b) gets index 1 and ignoreNull true; count(*) has no entry, so it gets -1 and
     * ignoreNull false.
     */
    private List<Aggregate.AggCall> getAggCallList() {
        SqlNodeList aggCallList = this.aggCollector.getAggCallList();
        List<Aggregate.AggCall> callList = new ArrayList<>(aggCallList.size());
        for (SqlNode sqlNode : aggCallList) {
            SqlCall call = sqlNode.cast(SqlCall.class);
            SqlOperator operator = call.getOperator();
            // Operand position in the pre-projection; -1 when the operand was never collected.
            // An aggregate of a column ignores its nulls, so COUNT(x) counts the non-null values.
            Integer index = this.aggCollector.lookupPreNodeList(call.getOperand(0));
            callList.add(
                    new Aggregate.AggCall(
                            operator,
                            index,
                            false,
                            index >= 0,
                            this.bb.getSqlValidator().getValidateNodeType(call)));
        }
        return callList;
    }
}
