/*
 * Translates a tree of bindable relational nodes into an AlgoX job and returns an executor that
 * runs it. compile converts the tree bottom-up. Each conversion looks up its inputs' DataSetX in
 * sourceMap and stores its own result there, so the last node converted becomes root. The root is
 * wired to a DataSetOutput whose cursor id is registered with an expiry time. Nothing runs until
 * the returned executor commits the job session, which is bounded by the configured query timeout.
 * Table scans (optionally split across sharded tables), sorts with limit and offset, projections,
 * equi-joins, filters and aggregates are handled.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.Grouper;
import kd.bos.algox.JobSession;
import kd.bos.algox.JoinDataSetX;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.flydb.common.AlgoXOption;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Context;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.Core;
import kd.bos.flydb.core.interpreter.BindNodeCompiler;
import kd.bos.flydb.core.interpreter.Executor;
import kd.bos.flydb.core.interpreter.ScalarEvaluationCompiler;
import kd.bos.flydb.core.interpreter.bind.BindableAggregate;
import kd.bos.flydb.core.interpreter.bind.BindableFilter;
import kd.bos.flydb.core.interpreter.bind.BindableJoin;
import kd.bos.flydb.core.interpreter.bind.BindableNode;
import kd.bos.flydb.core.interpreter.bind.BindableProject;
import kd.bos.flydb.core.interpreter.bind.BindableSort;
import kd.bos.flydb.core.interpreter.bind.BindableTableScan;
import kd.bos.flydb.core.interpreter.scalar.ScalarEvaluation;
import kd.bos.flydb.core.rel.Aggregate;
import kd.bos.flydb.core.rel.RelNode;
import kd.bos.flydb.core.rel.Sort;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.cosmic.CosmicEntityTable;
import kd.bos.flydb.core.schema.cosmic.CosmicFormAttribute;
import kd.bos.flydb.core.schema.cosmic.IDataEntityTypeProvider;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.xdb.XDBConfig;
import kd.bos.xdb.sharding.config.MainTableConfig;

public class AlgoXBindNodeCompiler implements BindNodeCompiler {


    /**
     * Keyed by node identity rather than equals, so each plan node maps to exactly the DataSetX
     * built for it. Every convertX method puts its result here before returning, which is how a
     * parent finds the data sets of its inputs.
     */
    private final IdentityHashMap<BindableNode, DataSetX> sourceMap = new IdentityHashMap<>();

    // runtime context
    private JobSession jobSession;
    /**
     * Created lazily in compile with the current context. It turns RexNode expressions into
     * ScalarEvaluation objects for projections and filters.
     */
    private ScalarEvaluationCompiler scalarEvaluationCompiler;
    /**
     * Overwritten by each conversion step. Because convert visits inputs first, after
     * convert(node) it holds the DataSetX of the top node.
     */
    private DataSetX root;
    private Context context;


    /**
     * Creates the AlgoX session named by the JobName option and sets its region from AlgoXRegion.
     * Every DataSetX built here comes from this one session, so it must exist before convert runs.
     */
    private void initJobSession() {
        String jobName = context.getConfig(AlgoXOption.JobName.key());
        JobSession jobSession = AlgoX.createSession(jobName);
        String region = context.getConfig(ServerOption.AlgoXRegion.key());
        jobSession.getContext().setRegion(region);
        this.jobSession = jobSession;
    }

    @Override
    public Executor compile(BindableNode node) {

        // Context, session and expression compiler are filled only on first use and then kept. A
        // second compile on the same instance therefore reuses them, together with the same
        // sourceMap.
        if (context == null)
            context = Contexts.get();
        if (jobSession == null)
            initJobSession();

        if (scalarEvaluationCompiler == null)
            scalarEvaluationCompiler = new ScalarEvaluationCompiler(context);

        convert(node);

        // Throws if no supported node was converted, since root would still be null.
        Objects.requireNonNull(root);

        DataSetOutput output = new DataSetOutput(CompilerHelp.convertRowType(node.getRowType()));

        // 设置过期时间
        int expiredTimeOfHour = Integer.parseInt(context.getConfig(ServerOption.AlgoXOutputMaxLifeTime.key()));
        // With a configured lifetime of 24, the expiry is now plus 24 hours, converted through the
        // system default zone to epoch milliseconds. A non-numeric setting makes parseInt throw
        // here.
        LocalDateTime expiredTime = LocalDateTime.now().plusHours(expiredTimeOfHour);

        // Registered before the job runs, so the clean service can later find this cursor and
        // close it once the expiry has passed.
        DataSetOutputManager.register(output.getCursorId(), expiredTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());

        // Only attaches the sink. The pipeline does not execute until commit is called inside the
        // executor below.
        root.output(output);

        return () -> {

            // start query trace
            try (TraceSpan queryTraceSpan = Tracer.create(Core.TRACE_TYPE, "executeQuery")) {
                // Runs the whole job and waits up to QueryTimeout seconds. The result handed back
                // carries only the row meta and cursor id, not the rows themselves.
                jobSession.commit(Integer.parseInt(context.getConfig(ServerOption.QueryTimeout.key())), TimeUnit.SECONDS);

                return new Executor.QueryResult(output.getRowMeta(), output.getCursorId());
            }
        };
    }

    /**
     * Post-order walk: inputs are converted before the node itself, so sourceMap already holds
     * their DataSetX when the node's converter asks for it. A node of none of the listed types is
     * not converted and adds nothing to sourceMap.
     */
    private void convert(BindableNode node) {

        if (!node.getInputList().isEmpty()) {
            for (RelNode relNode : node.getInputList()) {
                convert((BindableNode) relNode);
            }
        }

        if (node instanceof BindableTableScan) {
            root = convertTableScan(node.cast(BindableTableScan.class));
        } else if (node instanceof BindableSort) {
            root = convertSort(node.cast(BindableSort.class));
        } else if (node instanceof BindableProject) {
            root = convertProject(node.cast(BindableProject.class));
        } else if (node instanceof BindableJoin) {
            root = convertJoin(node.cast(BindableJoin.class));
        } else if (node instanceof BindableFilter) {
            root = convertFilter(node.cast(BindableFilter.class));
        } else if (node instanceof BindableAggregate) {
            root = convertAggregate(node.cast(BindableAggregate.class));
        }

    }

    /**
     * Several scanners, each its own AlgoX input, are used only when all of these hold: the
     * sharding option is on, XDB is enabled, the table is a CosmicEntityTable, its topmost parent
     * entity has an enabled sharding config, and the form attribute is a CosmicFormAttribute. In
     * every other case the scan falls back to a single scanner.
     */
    private DataSetX convertTableScan(BindableTableScan tableScan) {

        if (Boolean.parseBoolean(getStringFromConfig(ServerOption.EnableShardingTableInput)) && XDBConfig.isXDBEnabled() &&
                tableScan.table instanceof CosmicEntityTable) {
            IDataEntityType entity = IDataEntityTypeProvider.get().load(tableScan.table.getName());
            if (entity != null) {

                // The sharding config is looked up by the root entity, so a child entity is first
                // walked up to its top parent.
                while (entity.getParent() != null) {
                    entity = entity.getParent();
                }
                String name = entity.getName();
                MainTableConfig shardingConfig = XDBConfig.getShardingConfigProvider().getConfigByEntity(name);
                if (shardingConfig != null && shardingConfig.isEnabled()) {

                    // 分库表
                    FormAttribute tableFormAttribute = tableScan.table.getFormAttribute();
                    if (tableFormAttribute instanceof CosmicFormAttribute) {
                        IDataEntityType entityType = ((CosmicFormAttribute) tableFormAttribute).getEntityType();

                        // 分库
                        Scanner[] scanners = tableScan.table.createScanners(tableScan.index, tableScan.filter, entityType);

                        // Zero scanners is treated as an internal error rather than as an empty
                        // result.
                        if (scanners.length == 0) {
                            throw Exceptions.of(ErrorCode.Unexpected1, "scanners is empty");
                        }

                        DataSetX input = jobSession.fromInput(Arrays.asList(scanners).stream().map(scanner -> new TableScanInput(scanner)).collect(Collectors.toList()).toArray(new TableScanInput[0]));
                        sourceMap.put(tableScan, input);
                        return input;
                    }
                }
            }
        }

        DataSetX input = jobSession.fromInput(new TableScanInput(tableScan.table.createScanner(tableScan.index, tableScan.filter)));
        sourceMap.put(tableScan, input);
        return input;
    }

    /**
     * Returns the raw string and leaves parsing to the caller, as the sharding check does with
     * Boolean.parseBoolean.
     */
    private String getStringFromConfig(ServerOption serverOption) {
        // A missing config falls back to the option default.
        String value = Contexts.get().getConfig(serverOption.key());
        return value != null ? value : serverOption.defaultValue();
    }

    /**
     * Builds an AlgoX orderBy string from the sort keys. When a limit or offset is present, it
     * then applies them with a reduce over the sorted set. The ordering enum name is lower-cased,
     * so keys on fields a and b with orderings named ASC and DESC give "a asc,b desc".
     */
    private DataSetX convertSort(BindableSort sort) {

        BindableNode input = sort.getInput(0).cast(BindableNode.class);

        DataSetX source = sourceMap.get(input);

        DataSetX node = source;

        // Every sort key must be a plain column reference; a key that is not is skipped in the loop
        // and rejected after it.
        if (!sort.sortItemList.isEmpty()) {

            boolean hasCallOrderBy = false;

            List<String> orderByList = new ArrayList<>(sort.sortItemList.size());
            for (Sort.SortItem sortItem : sort.sortItemList) {
                if (!(sortItem.expression instanceof RexInputRef)) {
                    hasCallOrderBy = true;
                    continue;
                }
                RexInputRef inputRef = sortItem.expression.cast(RexInputRef.class);
                // The field name is read from the input's row meta at the referenced position,
                // because orderBy takes names, not indexes.
                String name = source.getRowMeta().getFieldName(inputRef.getIndex());
                String ordering = sortItem.ordering.name().toLowerCase(Locale.getDefault());

                orderByList.add(String.format("%s %s", name, ordering));
            }

            if (hasCallOrderBy) {
                throw Exceptions.of(ErrorCode.OrderWithComplexExpression);
            }

            node = source.orderBy(String.join(",", orderByList));
        }

        // 注意algox 有单分区限制
        if (sort.limit != null || sort.offset != null) {
            // Both bounds are optional and stay null when absent. Each literal must hold an
            // Integer, or the cast throws ClassCastException.
            Integer offset = null, limit = null;
            if (sort.offset != null) {
                offset = (Integer) sort.offset.cast(RexLiteral.class).getValue();
            }

            if (sort.limit != null) {
                limit = (Integer) sort.limit.cast(RexLiteral.class).getValue();
            }

            // Reduces the whole data set rather than per group, and is forced onto a single
            // parallel task so offset and limit are applied in one place.
            node = node.reduceGroup(new LimitOffsetFunction(node.getRowMeta(), offset, limit));
            node.setSingleParallel(true);
        }

        sourceMap.put(sort, node);
        return node;
    }

    /**
     * Compiles each output expression once and gives it the compiler's context. Every input row is
     * then mapped through ProjectFunction into the project's row type.
     */
    private DataSetX convertProject(BindableProject project) {

        // select 1
        if (project.getInput(0) == null) {
            // With no input, the expressions are evaluated immediately into a single constant row.
            return convertOneRowScalarExpressionValue(project);
        }

        BindableNode input = project.getInput(0).cast(BindableNode.class);
        DataSetX source = sourceMap.get(input);

        List<ScalarEvaluation> evaluationList = new ArrayList<>(project.exprList.size());

        for (RexNode item : project.exprList) {
            ScalarEvaluation evaluation = scalarEvaluationCompiler.compile(item);
            evaluation.setContext(context);
            evaluationList.add(evaluation);
        }

        DataSetX node = source.map(new ProjectFunction(project.getRowType(), evaluationList));
        sourceMap.put(project, node);
        return node;
    }


    /**
     * Evaluates every expression once at compile time against an empty row array and wraps the
     * values in a one-row input. For example, SELECT 1, 'a' yields the single row [1, 'a'], typed
     * by the project's row type.
     */
    private DataSetX convertOneRowScalarExpressionValue(BindableProject project) {
        List<ScalarEvaluation> evaluationList = new ArrayList<>(project.exprList.size());

        for (RexNode item : project.exprList) {
            ScalarEvaluation evaluation = scalarEvaluationCompiler.compile(item);
            evaluation.setContext(context);
            evaluationList.add(evaluation);
        }

        Object[] data = new Object[evaluationList.size()];

        for (int i = 0; i < evaluationList.size(); i++) {
            data[i] = evaluationList.get(i).eval(new Object[0]);
        }

        DataSetX node = jobSession.fromInput(new OneRowInput(CompilerHelp.convertRowType(project.getRowType()), data));
        sourceMap.put(project, node);
        return node;
    }

    /**
     * Flattens an AND tree into list and accepts only equalities between two column references.
     * For example, a = b AND (c = d AND e = f) adds three conditions in left-to-right order. A
     * null condition, any OR, any non-equality operator, a non-column operand or a leaf that is
     * not a call all throw.
     */
    private void unzipJoinCondition(RexNode root, List<RexNode> list) {
        if (root == null) {
            throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition1);
        }

        if (root.getKind() == SqlKind.OR) {
            throw Exceptions.of(ErrorCode.OnlySupportedAndOperatorEquiJoin);
        }

        if (root.getKind() == SqlKind.AND) {
            RexCall call = root.cast(RexCall.class);
            unzipJoinCondition(call.getOperand(0), list);
            unzipJoinCondition(call.getOperand(1), list);
        } else if (root instanceof RexCall) {
            RexCall condition = root.cast(RexCall.class);
            if (condition.getOperator().getKind() != SqlKind.EQUALS) {
                throw Exceptions.of(ErrorCode.OnlySupportedAndOperatorEquiJoin);
            }

            if (!(condition.getOperand(0) instanceof RexInputRef) || !(condition.getOperand(1) instanceof RexInputRef)) {
                throw Exceptions.of(ErrorCode.OnlySupportedAndOperatorEquiJoin);
            }
            list.add(condition);
        } else {
            throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition, root.toString());
        }

    }

    /**
     * Builds an equi-join in three steps. Right-side names that clash with left names are renamed
     * first. The ON clause is then flattened into column pairs. Finally, each pair is added as an
     * on(left, right) key by field name.
     */
    private DataSetX convertJoin(BindableJoin join) {

        BindableNode leftInput = join.getInput(0).cast(BindableNode.class);
        BindableNode rightInput = join.getInput(1).cast(BindableNode.class);

        DataSetX leftSource = sourceMap.get(leftInput);
        DataSetX rightSource = sourceMap.get(rightInput);

        Set<String> leftNames = new HashSet<>(leftInput.getRowType().getFieldCount() + rightInput.getRowType().getFieldCount());
        int leftCount = leftInput.getRowType().getFieldCount();
        leftNames.addAll(Arrays.asList(leftSource.getRowMeta().getFieldNames()));

        String[] newRightNames = new String[rightSource.getRowMeta().getFieldCount()];
        boolean duplicated = false;

        for (int i = 0; i < rightSource.getRowMeta().getFieldNames().length; i++) {
            String name = rightSource.getRowMeta().getFieldName(i);
            if (leftNames.contains(name)) {
                duplicated = true;
                // The suffix is '$' followed by the left field count and then the right position,
                // both as decimal text. For example, a clashing name id at right position 2, with
                // 3 left fields, becomes id$32.
                name = name + '$' + leftCount + i;
            }
            newRightNames[i] = name;
        }

        // The rename is applied only if some name clashed. Either way, the right row meta used for
        // the on() keys below carries the final names.
        if (duplicated) {
            rightSource = rightSource.map(new RenameFunction(rightSource.getRowMeta(), newRightNames));
        }

        List<RexNode> onConditions = new ArrayList<>();
        unzipJoinCondition(join.condition, onConditions);

        if (onConditions.isEmpty()) {
            throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition1);
        }

        // CROSS is rejected before the switch so it gets its own UnsupportedFeature error. The
        // default branch covers any other join type.
        if (join.joinType == SqlJoinType.CROSS) {
            throw Exceptions.of(ErrorCode.UnsupportedFeature, "CROSS JOIN");
        }

        JoinDataSetX joinDataSetX;
        switch (join.joinType) {
            case INNER:
                joinDataSetX = leftSource.join(rightSource);
                break;
            case LEFT:
                joinDataSetX = leftSource.leftJoin(rightSource);
                break;
            case RIGHT:
                joinDataSetX = leftSource.rightJoin(rightSource);
                break;
            case FULL:
                joinDataSetX = leftSource.fullJoin(rightSource);
                break;
            default:
                throw Exceptions.of(ErrorCode.UnsupportedKeyword, join.joinType);
        }

        for (RexNode onCondition : onConditions) {

            RexCall condition = onCondition.cast(RexCall.class);

            int l = condition.getOperand(0).cast(RexInputRef.class).getIndex();
            int r = condition.getOperand(1).cast(RexInputRef.class).getIndex();

            // Each equality must link one left column and one right column. Indexes that are both
            // below leftCount, or both at or above it, would compare two columns of the same side.
            if (l < leftCount && r < leftCount) {
                throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition, join.condition.toString());
            }

            if (l >= leftCount && r >= leftCount) {
                throw Exceptions.of(ErrorCode.UnsupportedSqlJoinCondition, join.condition.toString());
            }

            // Operands may come in either order, such as b = a, so swapping puts the left-side
            // index first. For example, with 3 left fields, operands 4 and 1 become l = 1 and r =
            // 4, and the right index is 4 - 3 = 1.
            if (l > r) {
                int swap = l;
                l = r;
                r = swap;
            }

            int leftIndex = l;
            int rightIndex = r - leftSource.getRowMeta().getFieldCount();

            joinDataSetX = joinDataSetX.on(CompilerHelp.getFieldName(leftSource, leftIndex),
                    CompilerHelp.getFieldName(rightSource, rightIndex));
        }

        sourceMap.put(join, joinDataSetX);
        return joinDataSetX;
    }

    /**
     * Compiles the condition once with the compiler's context and keeps only the rows that
     * FilterFunction passes.
     */
    private DataSetX convertFilter(BindableFilter filter) {
        BindableNode input = filter.getInput(0).cast(BindableNode.class);
        DataSetX source = sourceMap.get(input);

        ScalarEvaluation condition = scalarEvaluationCompiler.compile(filter.condition);
        condition.setContext(context);

        DataSetX node = source.filter(new FilterFunction(condition));
        sourceMap.put(filter, node);
        return node;
    }

    /**
     * The group keys are named from the input's row meta, looked up at the group index positions.
     */
    private DataSetX convertAggregate(BindableAggregate aggregate) {
        BindableNode input = aggregate.getInput(0).cast(BindableNode.class);
        DataSetX source = sourceMap.get(input);

        DataType rowType = aggregate.getRowType();

        String[] groupKeys = new String[aggregate.groupList.size()];

        for (int i = 0; i < aggregate.groupList.size(); i++) {
            groupKeys[i] = source.getRowMeta().getFieldName(aggregate.groupList.get(i));
        }

        DataSetX out = source;
        Grouper grouper = null;

        // 无group 时直接对整个数据集reduceGroup, 有group 时先groupBy
        if (!aggregate.groupList.isEmpty()) {
            grouper = source.groupBy(groupKeys);
        }


        List<AggregateFunction.AggCall> aggCalls = new ArrayList<>(aggregate.aggCallList.size());
        // Each planner AggCall is copied into AggregateFunction's own AggCall, carrying the
        // operator kind, argument index, distinct and ignore-null flags, and result type.
        for (Aggregate.AggCall call : aggregate.aggCallList) {
            aggCalls.add(new AggregateFunction.AggCall(call.operator.getKind(), call.index, call.distinct, call.ignoreNull, call.type));
        }

        if (grouper == null) {
            // Both branches build the same AggregateFunction from the output row type and the
            // group positions; only the data set being reduced differs.
            out = out.reduceGroup(new AggregateFunction(CompilerHelp.convertRowType(rowType), aggregate.groupList, aggCalls));
        } else {
            out = grouper.reduceGroup(new AggregateFunction(CompilerHelp.convertRowType(rowType), aggregate.groupList, aggCalls));
        }

        sourceMap.put(aggregate, out);
        return out;
    }
}
