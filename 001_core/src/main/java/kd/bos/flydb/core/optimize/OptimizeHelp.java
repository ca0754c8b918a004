/*
 * Turns a logical relational plan into an executable bindable plan in three stages: column
 * pruning, node conversion and optional rule-based rewriting. Pruning walks the tree from the top
 * with a set of needed output indexes. It rebuilds each node with only the columns that it or its
 * parent uses, and returns a map from old to new indexes that RexRefMapper applies to the parent's
 * expressions. Conversion then walks the pruned tree, swaps each logical node for its bindable
 * counterpart and links the converted children in. Constant folding is a separate public pass over
 * a tree that is already bindable.
 */
package kd.bos.flydb.core.optimize;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.interpreter.ScalarEvaluationCompiler;
import kd.bos.flydb.core.interpreter.bind.BindableAggregate;
import kd.bos.flydb.core.interpreter.bind.BindableFilter;
import kd.bos.flydb.core.interpreter.bind.BindableJoin;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.bind.BindableProject;
import kd.bos.flydb.core.interpreter.bind.BindableSort;
import kd.bos.flydb.core.interpreter.bind.BindableTableScan;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.optimize.rbo.Planner;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.Filter;
import kd.bos.flydb.core.rel.Join;
import kd.bos.flydb.core.rel.Project;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rel.TableScan;
import kd.bos.flydb.core.rex.BaseRexNodeVisitor;
import kd.bos.flydb.core.rex.BaseRexNodeVisitor1;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.rex.RexSubQuery;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public final class OptimizeHelp {

    private OptimizeHelp() {

    }

    /**
     * Entry point: prunes, converts, then hands the bindable tree to the rule-based planner only
     * when the current session enables it.
     */
    public static BindableNode optimize(RelNode relNode) {
        // Pruning must run on the logical tree first; it already emits BindableTableScan leaves,
        // which convert later returns unchanged.
        relNode = trim(relNode);

        BindableNode bindableNode = optimize0(relNode);

        Context context = Contexts.get();
        // The RBO switch is read per session, using the session id of the context bound to the
        // current thread.
        Configuration configuration = ServerConfig.getSessionABCConfiguration(context.getSessionId());
        if (configuration.getBool(ServerOption.EnableRBO)) {
            Planner planner = new Planner(bindableNode);
            planner.optimize();
            // The planner may choose a different root, so the result is read back from it rather
            // than reusing the tree passed in.
            bindableNode = (BindableNode) planner.getRoot();
        }

        return bindableNode;
    }

    /**
     * 去掉 RexNode 的常量表达式计算
     */
    public static BindableNode optimizeConstExpression(BindableNode node) {
        //此处就不要判断是否只有单子节点了，因为多子节点，我们也是遍历这里面的子节点。
        if (!node.getInputList().isEmpty()) {
            // Inputs are folded before the parent, and each one is cast, so the whole subtree must
            // already consist of bindable nodes.
            for (RelNode input : node.getInputList()) {
                optimizeConstExpression((BindableNode) input);
            }
        }
        if(node instanceof BindableProject){
            BindableProject project = node.cast(BindableProject.class);
            for (int i = 0; i < project.exprList.size(); i++) {
                RexNode rexNode = project.exprList.get(i);
                // A constant expression is evaluated once here and replaced, in place in the
                // project's own list, by a literal of the same type; other expressions stay for
                // runtime evaluation.
                if(rexNode.isConstExpression()){
                    Object value = optimizeConstExpression0(rexNode);
                    project.exprList.set(i, new RexLiteral(rexNode.getType(), value));
                }
            }
        }else if (node instanceof BindableFilter) {
            BindableFilter filter = node.cast(BindableFilter.class);
            // Only a fully constant condition is folded; a partly constant one is left untouched.
            if (filter.condition.isConstExpression()) {
                Object value = optimizeConstExpression0(filter.condition);
                filter.condition = new RexLiteral(filter.condition.getType(), value);
            }
        }
        return node;
    }

    /**
     * Yields the value of a constant expression: calls are compiled and run, literals give their
     * stored value, and any other node kind throws Unexpected.
     */
    private static Object optimizeConstExpression0(RexNode rexNode) {
        if (rexNode instanceof RexCall) {
            ScalarEvaluationCompiler compiler = new ScalarEvaluationCompiler(Contexts.get());
            ScalarEvaluation evaluation = compiler.compile(rexNode);
            // The row passed in is empty, which works only because a constant expression reads no
            // input columns.
            return evaluation.eval(new Object[0]);
        } else if (rexNode instanceof RexLiteral) {
            RexLiteral literal = rexNode.cast(RexLiteral.class);
            return literal.getValue();
        } else {
            throw Exceptions.of(ErrorCode.Unexpected, rexNode.getClass().getName());
        }
    }

    /**
     * Converts bottom-up in effect: the node is converted first, then each original child is
     * converted recursively and put into the same slot of the converted node.
     */
    private static BindableNode optimize0(RelNode relNode) {
        BindableNode converted = convert(relNode);

        // A node that is already bindable comes back as itself, yet its children are still
        // converted and relinked.
        if (converted != null && !relNode.getInputList().isEmpty()) {
            List<RelNode> subList = relNode.getInputList();

            List<BindableNode> convertedList = new ArrayList<BindableNode>(subList.size());
            for (RelNode child : subList) {
                BindableNode node = optimize0(child);
                convertedList.add(node);
            }

            for (int i = 0; i < convertedList.size(); i++) {
                converted.replaceInput(i, convertedList.get(i));
            }
        }

        return converted;
    }

    /**
     * 裁剪无效列
     */
    private static RelNode trim(RelNode root) {
        // At the root every output column is needed, so the needed set starts as 0 through
        // fieldCount-1.
        BitSet input = new BitSet();
        for (int i = 0; i < root.getRowType().getFieldCount(); i++) {
            input.set(i);
        }
        return trim0(root, input).node;
    }

    /**
     * Pairs a rebuilt node with the index map its parent needs to rewrite references into it.
     */
    private static class TrimResult {
        public final RelNode node;
        /**
         * key=原始 index
         * value=修剪完成后的 index
         */
        public final HashMap<Integer, Integer> mapper;

        public TrimResult(RelNode node, HashMap<Integer, Integer> mapper) {
            this.node = node;
            this.mapper = mapper;
        }
    }

    /**
     * bitSet holds the needed indexes of relNode's output; the node returned may expose more
     * columns than requested (for example sort or filter keys), and the mapper covers every column
     * it keeps.
     */
    private static TrimResult trim0(RelNode relNode, BitSet bitSet) {
        if (relNode instanceof Project) {
            Project prj = relNode.cast(Project.class);

            // Only expressions the parent needs contribute references, so columns feeding dropped
            // expressions can be pruned below.
            InputRefCollector collector = new InputRefCollector();
            for (int i = 0; i < prj.exprList.size(); ++i) {
                if (bitSet.get(i)) {
                    RexNode node = prj.exprList.get(i);
                    node.accept(collector);
                }
            }

            // A project with no input has nothing to prune beneath it, so it is returned whole
            // with an identity map.
            if (prj.getInputList().isEmpty()) {
                HashMap<Integer, Integer> mapper = new HashMap<>();
                for (int i = 0; i < prj.exprList.size(); i++) {
                    mapper.put(i, i);
                }
                return new TrimResult(prj, mapper);
            }

            TrimResult childResult = trimSingleChild(prj, collector.bitSet);
            RexRefMapper mapper = new RexRefMapper(childResult.mapper);

            List<RexNode> exprList = new ArrayList<>(prj.exprList.size());
            List<String> nameList = new ArrayList<>(prj.exprList.size());
            List<DataType> typeList = new ArrayList<>(prj.exprList.size());

            //对于 Project 而言，如果我们裁剪某一列，那么，这一列的字段别名，我们也需要移除
            List<DataTypeField> fields = prj.getRowType().getFieldList();
            HashMap<Integer, Integer> currentMapper = new HashMap<>();
            for (int i = 0; i < prj.exprList.size(); i++) {
                if (bitSet.get(i)) {
                    exprList.add(prj.exprList.get(i).accept(mapper));
                    nameList.add(fields.get(i).getName());
                    typeList.add(fields.get(i).getType());
                    // Kept expressions get dense new positions in original order; keeping {0, 2}
                    // of three gives 0→0 and 2→1.
                    currentMapper.put(i, currentMapper.size());
                }
            }

            // The rebuilt row type keeps the original id but lists only the kept names and types.
            Project newPrj = new Project(childResult.node, new RexNodeList(exprList), new TupleDataType(prj.getRowType().id(), nameList, typeList));
            return new TrimResult(newPrj, currentMapper);
        } else if (relNode instanceof Sort) {
            Sort sort = relNode.cast(Sort.class);

            //如果排序列表没有指定，我们这里，算作 Limit 转换
            if (sort.sortItemList.isEmpty()) {
                // A sort outputs exactly its input's columns, so the needed set and the child's
                // map pass straight through.
                TrimResult childResult = trimSingleChild(sort, bitSet);
                return new TrimResult(new Sort(childResult.node, sort.offset, sort.limit, Collections.emptyList()), childResult.mapper);
            } else {
                // The collector writes into the caller's set, so sort keys are added to the needed
                // columns and survive even if the parent never reads them.
                InputRefCollector collector = new InputRefCollector(bitSet);
                for (Sort.SortItem item : sort.sortItemList) {
                    item.expression.accept(collector);
                }

                TrimResult childResult = trimSingleChild(sort, collector.bitSet);
                RexRefMapper mapper = new RexRefMapper(childResult.mapper);
                List<Sort.SortItem> sortItemList = new ArrayList<>(sort.sortItemList.size());
                for (Sort.SortItem e : sort.sortItemList) {
                    RexNode expr = e.expression.accept(mapper);
                    Sort.SortItem t = new Sort.SortItem(e.ordering, expr);
                    sortItemList.add(t);
                }
                return new TrimResult(new Sort(childResult.node, sort.offset, sort.limit, sortItemList), childResult.mapper);
            }
        } else if (relNode instanceof Filter) {
            Filter filter = relNode.cast(Filter.class);

            if (filter.condition == null) {
                // With no condition the original filter is returned, but trimSingleChild has
                // already swapped its pruned child in.
                TrimResult childResult = trimSingleChild(filter, bitSet);
                return new TrimResult(filter, childResult.mapper);
            } else {
                // Columns read by the condition are unioned into the needed set before the child
                // is pruned, then the condition is rewritten to the child's new indexes.
                InputRefCollector collector = new InputRefCollector(bitSet);
                filter.condition.accept(collector);

                TrimResult childResult = trimSingleChild(filter, collector.bitSet);
                RexRefMapper mapper = new RexRefMapper(childResult.mapper);
                RexNode condition = filter.condition.accept(mapper);

                return new TrimResult(new Filter(childResult.node, condition), childResult.mapper);
            }
        } else if (relNode instanceof Aggregate) {
            Aggregate aggr = relNode.cast(Aggregate.class);
            // An aggregate's output is its group columns followed by its aggregate calls, and all
            // of them are kept.
            int fieldCount = aggr.groupList.size() + aggr.aggCallList.size();

            //聚合节点的输出列全部保留，映射保持不变
            BitSet allBitSet = new BitSet();
            HashMap<Integer, Integer> current = new HashMap<>();
            for (int i = 0; i < fieldCount; i++) {
                current.put(i, i);
            }
            // The group and call indexes are not remapped, so the child keeps every column.
            allBitSet.set(0, aggr.getInput(0).getRowType().getFieldCount());
            // Only the side effect matters here: the pruned child is placed into the aggregate,
            // and the returned map is not used.
            trimSingleChild(aggr, allBitSet);

            return new TrimResult(aggr, current);
        } else if (relNode instanceof TableScan) {
            TableScan scan = relNode.cast(TableScan.class);

            List<Integer> projectList = new ArrayList<>(scan.getRowType().getFieldCount());
            HashMap<Integer, Integer> mapper = new HashMap<>(scan.getRowType().getFieldCount());

            List<DataTypeField> fields = scan.getRowType().getFieldList();
            List<String> nameList = new ArrayList<>(fields.size());
            List<DataType> typeList = new ArrayList<>(fields.size());
            //没有用到任何列时，默认选择第一列
            if (bitSet.isEmpty()) {
                // A fresh set is made instead of setting a bit in the caller's set, because a scan
                // must output at least one column.
                bitSet = new BitSet();
                bitSet.set(0);
            }
            for (int i = 0; i < scan.getRowType().getFieldCount(); i++) {
                if (bitSet.get(i)) {
                    // New indexes are handed out in ascending original order, which matches the
                    // order of projects. For example, keeping {1, 4} maps 1→0 and 4→1.
                    mapper.put(i, mapper.size());
                    // projects records the field's index on the underlying table, not its position
                    // in this row type.
                    projectList.add(fields.get(i).getIndex());
                    DataTypeField field = fields.get(i);
                    nameList.add(field.getName());
                    typeList.add(field.getType());
                }
            }

            int[] projects = new int[projectList.size()];
            for (int i = 0; i < projectList.size(); i++) {
                projects[i] = projectList.get(i);
            }

            // The scan is emitted as a bindable node directly, so the later conversion step passes
            // it through.
            BindableTableScan newScan = new BindableTableScan(scan.table, projects, null, nameList, typeList);
            return new TrimResult(newScan, mapper);
        } else if (relNode instanceof Join) {
            Join join = relNode.cast(Join.class);

            // Condition columns join the needed set; join output is all left columns followed by
            // all right columns.
            InputRefCollector collector = new InputRefCollector(bitSet);
            if (join.condition != null) {
                join.condition.accept(collector);
            }

            RelNode left = join.getInput(0);
            RelNode right = join.getInput(1);

            int leftFieldCount = left.getRowType().getFieldCount();
            int rightFieldCount = right.getRowType().getFieldCount();

            // The needed set is split and each part shifted to start at zero; with three left
            // columns, needed {1, 4} becomes left {1} and right {1}.
            BitSet leftBitSet = getRange(collector.bitSet, 0, leftFieldCount);
            TrimResult leftTrimResult = trimSingleChild(join, leftBitSet, 0);

            BitSet rightBitSet = getRange(collector.bitSet, leftFieldCount, leftFieldCount + rightFieldCount);
            TrimResult rightTrimResult = trimSingleChild(join, rightBitSet, 1);

            HashMap<Integer, Integer> mapper = new HashMap<>(32);
            for (Map.Entry<Integer, Integer> item : leftTrimResult.mapper.entrySet()) {
                mapper.put(item.getKey(), item.getValue());
            }

            int newLeftFieldCount = leftTrimResult.node.getRowType().getFieldCount();
            for (Map.Entry<Integer, Integer> item : rightTrimResult.mapper.entrySet()) {
                // Right-side keys are shifted back into join positions; with three old and two new
                // left columns, right 1→0 becomes 4→2.
                mapper.put(item.getKey() + leftFieldCount, item.getValue() + newLeftFieldCount);
            }

            //为新的 Join 做映射
            RexRefMapper rexRefMapper = new RexRefMapper(mapper);
            RexNode condition = null;
            if (join.condition != null) {
                condition = join.condition.accept(rexRefMapper);
            }

            // The new join outputs every column either pruned side kept, and the mapper covers
            // exactly those.
            Join newJoin = new Join(leftTrimResult.node, rightTrimResult.node, join.joinType, condition);
            return new TrimResult(newJoin, mapper);
        }

        // Any other node kind cannot be pruned and is rejected.
        throw Exceptions.of(ErrorCode.Unexpected);
    }

    /**
     * Copies the bits in [begin, end) shifted down by begin; bits {1, 4} with range 3 to 5 give
     * {1}.
     */
    private static BitSet getRange(BitSet bitSet, int begin, int end) {
        BitSet b = new BitSet();
        for (int i = begin; i < end; i++) {
            if (bitSet.get(i)) {
                b.set(i - begin);
            }
        }
        return b;
    }

    private static TrimResult trimSingleChild(RelNode relNode, BitSet input) {
        return trimSingleChild(relNode, input, 0);
    }

    /**
     * Prunes the input at slot i and, if a different node comes back, writes it into the parent in
     * place, so the parent is mutated even when the caller ignores the result.
     */
    private static TrimResult trimSingleChild(RelNode relNode, BitSet input, int i) {
        RelNode child = relNode.getInput(i);
        TrimResult childResult = trim0(child, input);

        if (child != childResult.node) {
            relNode.replaceInput(i, childResult.node);
        }

        return childResult;
    }

    /**
     * Marks the index of every input reference it visits.
     */
    private static class InputRefCollector extends BaseRexNodeVisitor1 {
        private BitSet bitSet = new BitSet();

        public InputRefCollector() {
        }

        /**
         * Keeps the given set itself rather than a copy, so references found are also added to the
         * caller's set.
         */
        public InputRefCollector(BitSet bitSet) {
            this.bitSet = bitSet;
        }

        @Override
        public void visitRexInputRef(RexInputRef inputRef) {
            bitSet.set(inputRef.getIndex());
        }
    }

    /**
     * Rewrites input references to post-pruning positions, changing calls and lists in place.
     */
    private static class RexRefMapper extends BaseRexNodeVisitor<RexNode> {
        private final HashMap<Integer, Integer> mapping;

        public RexRefMapper(HashMap<Integer, Integer> mapping) {
            this.mapping = mapping;
        }

        @Override
        protected RexNode visitChildren(RexNode node) {
            if (node instanceof RexCall) {
                return node.accept(this);
            } else if (node instanceof RexNodeList) {
                return node.accept(this);
            } else if (node instanceof RexInputRef) {
                return node.accept(this);
            } else if (node instanceof RexSubQuery) {
                return node.accept(this);
            } else {
                return node;
            }
        }

        @Override
        public RexNode visitRexCall(RexCall call) {
            List<RexNode> operandList = call.getOperands();
            for (int i = 0; i < operandList.size(); i++) {
                RexNode operand = operandList.get(i);
                RexNode replaced = operand.accept(this);
                if (replaced != operand) {
                    // Operands are swapped only when the rewrite returns a different object.
                    call.replaceOperand(i, replaced);
                }
            }
            // The digest is rebuilt because operands may have changed, and it is recomputed even
            // when none did.
            call.buildDigest();
            return call;
        }

        @Override
        public RexNode visitRexInputRef(RexInputRef inputRef) {
            // Every referenced index must be present in the mapping, which holds only the columns
            // the pruned child kept.
            return new RexInputRef(inputRef.getType(), mapping.get(inputRef.getIndex()));
        }

        @Override
        public RexNode visitRexNodeList(RexNodeList nodeList) {
            // A null or empty list is returned as is.
            if (nodeList == null || nodeList.isEmpty()) {
                return nodeList;
            }
            for (int i = 0; i < nodeList.size(); i++) {
                RexNode origin = nodeList.get(i);
                RexNode replaced = origin.accept(this);
                if (origin != replaced) {
                    nodeList.set(i, replaced);
                }
            }
            return nodeList;
        }

        @Override
        public RexNode visitRexSubQuery(RexSubQuery subQuery) {
            RelNode relNode = subQuery.getQuery();
            // A subquery's plan is converted to bindable form here but is not column-pruned.
            RelNode optimized = optimize0(relNode);
            if (optimized != relNode) {
                subQuery.setQuery(optimized);
            }
            subQuery.buildDigest();
            return subQuery;
        }
    }

    /**
     * Maps one logical node to its bindable form without touching its children; null gives null,
     * and an unsupported kind throws Unexpected1 with the class name.
     */
    private static BindableNode convert(RelNode relNode) {
        if (relNode == null) {
            return null;
        }

        // Nodes that are already bindable, such as pruned scans, are passed through.
        if (relNode instanceof BindableNode) {
            return relNode.cast(BindableNode.class);
        }

        if (relNode instanceof TableScan) {
            return convertTableScan(relNode.cast(TableScan.class));
        } else if (relNode instanceof Sort) {
            return convertSort(relNode.cast(Sort.class));
        } else if (relNode instanceof Project) {
            return convertProject(relNode.cast(Project.class));
        } else if (relNode instanceof Join) {
            return convertJoin(relNode.cast(Join.class));
        } else if (relNode instanceof Filter) {
            return convertFilter(relNode.cast(Filter.class));
        } else if (relNode instanceof Aggregate) {
            return convertAggregate(relNode.cast(Aggregate.class));
        }

        throw Exceptions.of(ErrorCode.Unexpected1, relNode.getClass().getName());
    }

    /**
     * Builds a bindable scan that reads every field of the row type, in the order the fields are
     * listed.
     */
    private static BindableNode convertTableScan(TableScan tableScan) {
        List<DataTypeField> fields = tableScan.getRowType().getFieldList();

        int[] projects = new int[fields.size()];
        //这里应该用原始 Table 上的 index，而不是这里的 index
        for (int i = 0; i < fields.size(); i++) {
            projects[i] = fields.get(i).getIndex();
        }

        return new BindableTableScan(tableScan.table, projects, null, tableScan.getRowType());
    }

    private static BindableNode convertProject(Project project) {
        // The bindable node still points at the logical input here; optimize0 replaces it with the
        // converted child afterwards.
        return new BindableProject(project.getInput(0), project.exprList, project.getRowType());
    }

    private static BindableSort convertSort(Sort sort) {
        // The offset, limit and sort items are reused as is, so any rewrite done during pruning
        // carries over.
        return new BindableSort(sort.getInput(0), sort.offset, sort.limit, sort.sortItemList);
    }

    private static BindableJoin convertJoin(Join join) {
        // Both logical inputs and the condition are carried over; optimize0 converts and relinks
        // each input afterwards.
        return new BindableJoin(join.getInput(0), join.getInput(1), join.joinType, join.condition);
    }

    private static BindableFilter convertFilter(Filter filter) {
        // The condition is shared with the bindable filter, which is why the constant-folding pass
        // can replace it there.
        return new BindableFilter(filter.getInput(0), filter.condition);
    }

    private static BindableAggregate convertAggregate(Aggregate aggregate) {
        // The group and aggregate-call lists are shared unchanged, matching pruning, which never
        // remaps an aggregate's indexes.
        return new BindableAggregate(aggregate.getInput(0), aggregate.groupList, aggregate.aggCallList, aggregate.getRowType());
    }
}
