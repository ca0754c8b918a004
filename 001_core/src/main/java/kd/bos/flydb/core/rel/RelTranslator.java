/*
 * Turns validated SQL syntax trees into a tree of relational nodes: table scans, filters, joins,
 * sorts, projections and aggregate plans. A Blackboard carries the current root and its inputs
 * while each clause is translated in turn, from FROM through WHERE to either the aggregate path or
 * ORDER BY/LIMIT followed by the select list. Nodes that expose their own columns are recorded in
 * a shared leaves map together with their field counts. LookupContext resolves identifiers to flat
 * column positions by walking the current inputs down to those leaves and adding up their widths.
 */
package kd.bos.flydb.core.rel;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.rex.RexCall;
import kd.bos.flydb.core.rex.RexDynamicParam;
import kd.bos.flydb.core.rex.RexInputRef;
import kd.bos.flydb.core.rex.RexLiteral;
import kd.bos.flydb.core.rex.RexNode;
import kd.bos.flydb.core.rex.RexNodeList;
import kd.bos.flydb.core.schema.FormAttribute;
import kd.bos.flydb.core.schema.Scanner;
import kd.bos.flydb.core.schema.Table;
import kd.bos.flydb.core.schema.metadata.ColumnInfo;
import kd.bos.flydb.core.schema.metadata.ShowVariablesTable;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.type.DataType;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.type.DataTypeField;
import kd.bos.flydb.core.sql.type.TupleDataType;
import kd.bos.flydb.core.sql.util.Pair;
import kd.bos.flydb.core.sql.util.SqlValidateUtil;
import kd.bos.flydb.core.sql.validate.SqlClause;
import kd.bos.flydb.core.sql.validate.SqlValidator;
import kd.bos.flydb.core.sql.validate.SqlValidatorScope;
import kd.bos.flydb.core.sql.validate.impl.TableNamespace;

public class RelTranslator {

    /**
     * Maps nodes whose fields are addressed directly (scans, subquery and aggregate results,
     * projections) to their field count. Filter, Sort and Join are left out, so column lookups
     * pass through them to their inputs. Every Blackboard and LookupContext of this translator
     * shares this map.
     */
    private final Map<RelNode, Integer> leaves = new HashMap<>();

    /**
     * 转换查询语句
     *
     * @param node      语法树
     * @param validator 语法验证器
     * @return RelNode
     */
    public RelNode transQuery(SqlNode node, SqlValidator validator) {

        // Column references in the whole query are resolved through the WHERE clause's scope.
        SqlValidatorScope scope = validator.getClauseScope(node, SqlClause.WHERE);
        Blackboard bb = new Blackboard(validator, scope);

        trans(node, validator, bb);

        // Stays null when the node is not a top-level SELECT, because trans then adds nothing.
        return bb.root;
    }

    /**
     * 转换show语句
     *
     * @param node      ast node
     * @param validator SqlValidator
     * @return RelNode
     */
    public RelNode transShowStatement(SqlNode node, SqlValidator validator) {

        SqlShow show = node.cast(SqlShow.class);

        SqlValidatorScope scope = validator.getClauseScope(show, SqlClause.WHERE);
        Blackboard bb = new Blackboard(validator, scope);

        TableNamespace tableNamespace = (TableNamespace) validator.getNamespace(show);

        // The validator's namespace for the statement supplies the table. The scan is a leaf, so
        // WHERE columns resolve against its fields.
        TableScan tableScan = new TableScan(tableNamespace.getTable());
        bb.setRoot(tableScan, true);

        // A missing WHERE operand leaves the bare scan as the result.
        transWhere(show.getOperand(SqlShow.WHERE_OPERAND), validator, bb);

        return bb.root;
    }

    /**
     * 转换use语句
     *
     * @param node      ast node
     * @param validator SqlValidator
     * @return RelNode
     */
    public RelNode transUse(SqlNode node, SqlValidator validator) {

        // No scope is given because nothing in this statement is translated through the
        // blackboard.
        Blackboard bb = new Blackboard(validator, null);

        // The result is a constant table named executeResult with a single string column, code.
        TableScan tableScan = new TableScan(new Table() {
            @Override
            public List<String> getName() {
                return Lists.newArrayList("executeResult");
            }

            @Override
            public List<String> fullyQualityName() {
                return Lists.newArrayList("executeResult");
            }

            @Override
            public DataType getDataType() {
                List<String> fieldNameList = Lists.newArrayList("code");
                List<DataType> dataTypeList = Lists.newArrayList(DataTypeFactory.instance.buildString());
                return new TupleDataType("executeResult", fieldNameList, dataTypeList);
            }

            @Override
            public DataType getObjectRelationDataType() {
                return null;
            }

            // The scanner ignores the projection and filter arguments and always yields the single
            // row {"success"}, typed by the table's own row type.
            @Override
            public Scanner createScanner(int[] project, RexNode filter) {
                return new Scanner() {
                    @Override
                    public Iterable<Object[]> scan() {
                        List<Object[]> result = new ArrayList<>();
                        result.add(new Object[] {"success"});
                        return result;
                    }

                    @Override
                    public DataType getRowType() {
                        return getDataType();
                    }
                    @Override
                    public void close() {
                        // do nothing
                    }
                };
            }

            @Override
            public List<ColumnInfo> getColumnInfos() {
                return null;
            }

            @Override
            public FormAttribute getFormAttribute() {
                return FormAttribute.dummyFormAttribute();
            }

            @Override
            public boolean isAllowTableScanTag(TableScanTag tableScanTag) {
                return false;
            }

            @Override
            public void validate() {

            }
        });
        bb.setRoot(tableScan, true);

        return bb.root;
    }

    /**
     * 转换Show Variables语句
     * @param node ast节点
     * @param validator SqlValidator
     * @return RelNode
     */
    public RelNode transShowVariablesStatement(SqlNode node, SqlValidator validator) {
        SqlShowVariables showVariables = node.cast(SqlShowVariables.class);

        DataTypeFactory dataTypeFactory = DataTypeFactory.instance;
        ShowVariablesTable table = new ShowVariablesTable(showVariables.isGlobal());
        RelNode root = new TableScan(table);

        // When a pattern is present, only rows whose column 0 matches it by LIKE are kept.
        if(showVariables.getPattern() != null) {
            RexInputRef left = new RexInputRef(dataTypeFactory.buildString(), 0);
            SqlLiteral literal = showVariables.getPattern().cast(SqlLiteral.class);
            RexLiteral right = new RexLiteral(literal.getDataType(), literal.getValue());
            RexCall condition = new RexCall(SqlOperators.of(SqlKind.LIKE),
                    Lists.newArrayList(left, right),
                    DataTypeFactory.instance.buildBoolean());

            root = new Filter(root, condition);
        }

        // Columns 0 to 2 pass through unchanged as strings. The Project reuses the table's row
        // type instead of building one. Nothing here goes through a Blackboard, so no leaves are
        // recorded.
        RexNodeList select = new RexNodeList();
        select.add(new RexInputRef(dataTypeFactory.buildString(), 0));
        select.add(new RexInputRef(dataTypeFactory.buildString(), 1));
        select.add(new RexInputRef(dataTypeFactory.buildString(), 2));

        return new Project(root, select, table.getDataType());
    }

    /**
     * 转换顶层查询
     *
     * @param node      语法树
     * @param validator 语法验证器
     * @param bb        Blackboard
     */
    private void trans(SqlNode node, SqlValidator validator, Blackboard bb) {

        // Only a top-level SELECT is handled; any other node leaves bb.root untouched.
        if (node.getKind().isBelong(SqlKind.TOP_LEVEL) && node.getKind() == SqlKind.SELECT) {

            SqlSelect select = node.cast(SqlSelect.class);

            // A SELECT without FROM evaluates its list once as scalar expressions.
            if (select.getOperand(SqlSelect.FROM_OPERAND) == null) {
                transOnScalarExpression(select, validator, bb);
            } else {
                // from
                transFrom(select.getOperand(SqlSelect.FROM_OPERAND), validator, bb);

                // where
                transWhere(select.getOperand(SqlSelect.WHERE_OPERAND), validator, bb);

                // Aggregate queries hand GROUP BY, HAVING, ORDER BY, LIMIT/OFFSET and the select
                // list to the aggregate path. Otherwise the Sort is placed under the Project, so
                // sort keys resolve against source columns rather than output columns.
                if (validator.isAgg(select)) {
                    // 聚合查询
                    transGroupBy(select, validator, bb);

                } else {
                    // 非聚合查询
                    transOrderBy(select, validator, bb);
                    transSelectList(select, validator, bb);
                }
            }
        }
    }

    /**
     * Builds a Project with no input. Each item's name comes from getAlias with its position, and
     * its type comes from the validator. The Project is recorded as a leaf.
     */
    private void transOnScalarExpression(SqlSelect select, SqlValidator validator, Blackboard bb) {
        SqlNodeList selectList = select.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
        RexNodeList list = new RexNodeList(selectList.size());
        List<String> fieldNameList = new ArrayList<>(selectList.size());
        List<DataType> fieldTypeList = new ArrayList<>(selectList.size());

        for (int i = 0; i < selectList.size(); i++) {
            SqlNode item = selectList.get(i);
            list.add(bb.transExpression(item));
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(validator.getValidateNodeType(item));
        }

        bb.setRoot(new Project(null, list, fieldNameList, fieldTypeList, validator.getTypeFactory()), true);
    }

    /**
     * 转换select list（Project）
     *
     * @param select    SqlSelect
     * @param validator SqlValidator
     * @param bb        Blackboard
     */
    private void transSelectList(SqlSelect select, SqlValidator validator, Blackboard bb) {
        SqlNodeList selectList = select.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
        RexNodeList list = new RexNodeList(selectList.size());
        List<String> fieldNameList = new ArrayList<>(selectList.size());
        List<DataType> fieldTypeList = new ArrayList<>(selectList.size());

        // Expressions, names and types are appended together, so index i of each list describes
        // output field i.
        for (int i = 0; i < selectList.size(); i++) {
            SqlNode item = selectList.get(i);
            list.add(bb.transExpression(item));
            fieldNameList.add(SqlValidateUtil.getAlias(item, i));
            fieldTypeList.add(validator.getValidateNodeType(item));
        }

        // Runs before the Project is built, so the row type takes the adjusted names.
        SqlValidateUtil.renameDuplicate(fieldNameList);

        // Recorded as a leaf, so an enclosing query sees exactly these fields, numbered from 0.
        bb.setRoot(new Project(bb.root, list, fieldNameList, fieldTypeList, validator.getTypeFactory()), true);
    }

    private void transOrderBy(SqlSelect select, SqlValidator validator, Blackboard bb) {
        SqlNode orderBy = select.getOperand(SqlSelect.ORDER_BY_OPERAND);
        SqlNode limit = select.getOperand(SqlSelect.LIMIT_OPERAND);
        SqlNode offset = select.getOperand(SqlSelect.OFFSET_OPERAND);

        // With no ORDER BY, LIMIT or OFFSET, no Sort node is added at all.
        if (orderBy == null && limit == null && offset == null) {
            return;
        }

        // LIMIT and OFFSET are translated like any expression, so both literals and dynamic
        // parameters are accepted; a missing one stays null.
        RexNode limitRexNode = limit == null ? null : bb.transExpression(limit);
        RexNode offsetRexNode = offset == null ? null : bb.transExpression(offset);

        List<Sort.SortItem> sortList = new ArrayList<>(10);

        if (orderBy != null) {
            SqlNodeList orderByList = orderBy.cast(SqlNodeList.class);
            for (SqlNode item : orderByList) {

                // Items marked with an ending wrap their key as operand 0. ASCENDING gives ASC,
                // and any other ending kind gives DESC.
                if (item.getKind().isBelong(SqlKind.SORT_ITEM_ENDING)) {
                    Sort.Ordering ordering = item.getKind() == SqlKind.ASCENDING ? Sort.Ordering.ASC : Sort.Ordering.DESC;
                    sortList.add(new Sort.SortItem(ordering, bb.transExpression(item.cast(SqlCall.class).getOperand(0))));

                } else {
                    // A bare key sorts ascending.
                    sortList.add(new Sort.SortItem(Sort.Ordering.ASC, bb.transExpression(item)));
                }
            }
        }

        // Sort takes offset before limit. The Sort is not a leaf, so later column lookups pass
        // through it to the source beneath.
        bb.setRoot(new Sort(bb.root, offsetRexNode, limitRexNode, sortList), false);
    }

    /**
     * 转换聚合
     *
     * @param select    SqlSelect
     * @param validator SqlValidator
     * @param bb        Blackboard
     */
    private void transGroupBy(SqlSelect select, SqlValidator validator, Blackboard bb) {
        // The collector gathers group keys, aggregate calls and the clauses that refer to them.
        // The translator it creates then builds the aggregate plan over the current root.
        AggCollector aggCollector = new AggCollector(bb);
        if (select.getOperand(SqlSelect.GROUP_BY_OPERAND) != null) {
            aggCollector.collectGroupList(select.getOperand(SqlSelect.GROUP_BY_OPERAND).cast(SqlNodeList.class));
        }
        aggCollector.collectHaving(select.getOperand(SqlSelect.HAVING_OPERAND));
        aggCollector.collectOrderByList(select.getOperand(SqlSelect.ORDER_BY_OPERAND));
        aggCollector.collectLimitOffset(select.getOperand(SqlSelect.LIMIT_OPERAND), select.getOperand(SqlSelect.OFFSET_OPERAND));
        aggCollector.collectSelectList(select.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class));
        AggTranslator aggTranslator = aggCollector.createAggTranslator(bb.root);

        // The aggregate result is a leaf, so outer lookups count its field count.
        bb.setRoot(aggTranslator.trans(), true);
    }

    /**
     * 转换where，通过Filter实现
     *
     * @param sqlCondition SqlNode where condition
     * @param validator    SqlValidator
     * @param bb           Blackboard
     */
    private void transWhere(SqlNode sqlCondition, SqlValidator validator, Blackboard bb) {
        // A null condition adds no Filter.
        if (sqlCondition != null) {
            RexNode condition = bb.transExpression(sqlCondition);
            Filter filter = new Filter(bb.root, condition);
            // The Filter is not a leaf. After this call the inputs hold only the filter, and
            // lookups walk through it to the scan or join below.
            bb.setRoot(filter, false);
        }
    }

    /**
     * 转换from
     *
     * @param from      SqlNode from
     * @param validator SqlValidator
     * @param bb        Blackboard
     */
    private void transFrom(SqlNode from, SqlValidator validator, Blackboard bb) {

        // from table1 as table1Alias ...
        if (from.getKind() == SqlKind.AS) {
            // The alias is dropped, and translation continues with the aliased operand.
            SqlBasicCall call = from.cast(SqlBasicCall.class);
            transFrom(call.getOperand(0), validator, bb);
        }

        // from A ...
        else if (from.getKind() == SqlKind.IDENTIFIER) {
            // The validator's namespace for the identifier supplies the table.
            TableNamespace namespace = (TableNamespace)validator.getNamespace(from);
            TableScan tableScan = new TableScan(namespace.getTable());
            bb.setRoot(tableScan, true);
        }

        // Join
        else if (from.getKind() == SqlKind.JOIN) {
            SqlJoin sqlJoin = from.cast(SqlJoin.class);
            // Each side is translated in turn on the same blackboard and registers its own leaves.
            // Its root is captured before the next call overwrites it.
            transFrom(sqlJoin.getOperand(SqlJoin.LEFT_OPERAND), validator, bb);

            RelNode left = bb.root;

            transFrom(sqlJoin.getOperand(SqlJoin.RIGHT_OPERAND), validator, bb);

            RelNode right = bb.root;

            // The ON condition uses a separate blackboard with the join's scope and both sides as
            // inputs, so right-side columns are numbered after all left-side ones. For example,
            // with a 3-column left table, right column 1 becomes input 4.
            Blackboard fromBlackboard = new Blackboard(validator, validator.getScope(sqlJoin));
            fromBlackboard.setInputs(Lists.newArrayList(left, right));

            SqlNode condition = sqlJoin.getOperand(SqlJoin.CONDITION_OPERAND);
            RexNode rexCondition = fromBlackboard.transExpression(condition);

            SqlLiteral sqlJoinTypeLiteral = sqlJoin.getOperand(SqlJoin.JOIN_TYPE_OPERAND).cast(SqlLiteral.class);
            // The join type literal holds the enum constant name as a string; valueOf throws
            // IllegalArgumentException for any other text.
            SqlJoinType sqlJoinType = SqlJoinType.valueOf((String) sqlJoinTypeLiteral.getValue());

            Join join = new Join(left, right, sqlJoinType, rexCondition);
            // The Join is not a leaf, so lookups on the outer blackboard reach both sides through
            // it.
            bb.setRoot(join, false);

        }

        // 子查询
        else if (from.getKind().isBelong(SqlKind.TOP_LEVEL)) {
            // The subquery is translated with its own blackboard and scope. Its root is recorded
            // as a leaf, so the outer query sees only the subquery's output fields.
            RelNode subQuery = transQuery(from, validator);
            bb.setRoot(subQuery, true);
        }
    }

    /**
     * 转换block内容，包括where、group by
     */
    public class Blackboard {

        private final SqlValidator sqlValidator;

        /**
         * Current top of the plan being built; each clause replaces it.
         */
        private RelNode root;

        /**
         * Relations that column lookups start from. setRoot resets this to just the root, and
         * setInputs overrides it for a join condition.
         */
        private List<RelNode> inputs;

        /**
         * 数据源对应的scope，目前只表与子查询，通过他进行列的定位
         */
        private final SqlValidatorScope scope;

        /**
         * When set, group keys and aggregate calls map to output positions of the aggregate.
         */
        private AggCollector aggCollector;

        public Blackboard(SqlValidator sqlValidator, SqlValidatorScope scope) {
            this.sqlValidator = sqlValidator;
            this.scope = scope;
        }

        /**
         * Recording a leaf reads its row type's field count, so root must not be null when isLeaf
         * is true.
         */
        public void setRoot(RelNode root, boolean isLeaf) {
            this.root = root;
            if (isLeaf) {
                leaves.put(root, root.getRowType().getFieldCount());
            }
            // Any inputs set earlier through setInputs are discarded here.
            inputs = Lists.newArrayList(root);
        }

        public void setInputs(List<RelNode> inputs) {
            this.inputs = inputs;
        }

        /**
         * 转化表达式语法树为RexNode
         *
         * @param sqlNode 语法树
         * @return RexNode
         */
        public RexNode transExpression(SqlNode sqlNode) {

            // 根据aggCall列表转换成RexNode
            if (aggCollector != null) {
                // Group keys are tried first; a match at position i becomes a reference to field
                // i.
                int index = aggCollector.lookup0(aggCollector.getGroupNodeList(), sqlNode);
                if (index >= 0) {
                    return new RexInputRef(sqlValidator.getValidateNodeType(sqlNode), index);
                } else {
                    index = aggCollector.lookup0(aggCollector.getAggCallList(), sqlNode);
                    if (index >= 0) {
                        // Aggregate calls come after the group keys: with 2 keys, the call at
                        // position 1 becomes field 3.
                        return new RexInputRef(sqlValidator.getValidateNodeType(sqlNode), aggCollector.getGroupNodeList().size() + index);
                    }
                }
            }

            // CASE表达式默认解析为SqlCall，所以ifTrueList/whenList等RexNodeList由transExpression转化
            if (sqlNode instanceof SqlBasicCall) {
                SqlBasicCall call = sqlNode.cast(SqlBasicCall.class);

                // 对于AS，AS可以去除掉
                if (call.getKind() == SqlKind.AS) {
                    // AS is dropped, and only the aliased expression is translated.
                    return transExpression(call.getOperand(0));
                }

                // Operands are translated recursively, and the result type is the validator's type
                // for the whole call.
                List<SqlNode> sqlList = call.getOperandList();
                List<RexNode> rexList = new ArrayList<>(sqlList.size());

                for (SqlNode node : sqlList) {
                    rexList.add(transExpression(node));
                }

                return new RexCall(call.getOperator(), rexList, sqlValidator.getValidateNodeType(call));
            } else if (sqlNode.getKind() == SqlKind.DYNAMIC_PARAM) {

                SqlDynamicParam dynamicParam = sqlNode.cast(SqlDynamicParam.class);
                return new RexDynamicParam(sqlValidator.getValidateNodeType(dynamicParam), dynamicParam.getIndex());

            } else if (sqlNode.getKind() == SqlKind.IDENTIFIER) {

                SqlIdentifier identifier = sqlNode.cast(SqlIdentifier.class);

                // The identifier must resolve to exactly one scope child; zero or several matches
                // raise Unexpected1.
                List<SqlValidatorScope.LookupPath> lookupPaths = scope.lookupScopeChild(identifier);

                if (lookupPaths.size() != 1) {
                    throw Exceptions.of(ErrorCode.Unexpected1, identifier.toString());
                }

                SqlValidatorScope.LookupPath path = lookupPaths.get(0);
                // Only paths with exactly two entries are supported; any other length raises
                // UnsupportedFeature.
                if (path.path.size() != 2) {
                    throw Exceptions.of(ErrorCode.UnsupportedFeature, identifier.getPosition(), identifier.toString());
                }

                // Each call builds a fresh lookup context from the current inputs.
                LookupContext lookupContext = new LookupContext(inputs, RelTranslator.this);
                // The child's ordinal is used directly as a position in the leaf list, so scope
                // children must appear in the same order as the leaves reached from the inputs.
                Pair<RelNode, Integer> relNodeOffset = lookupContext.findRel(path.child.getOrdinal());

                DataTypeField field = path.child.getNs().getDataType().getField(identifier.getLast());

                // Flat column index is the leaf offset plus the field index in the child's
                // namespace type; for example, a leaf starting at 3 with field index 1 gives 4.
                return new RexInputRef(sqlValidator.getValidateNodeType(identifier),
                        relNodeOffset.getValue() + field.getIndex());

            } else if (sqlNode.getKind() == SqlKind.LITERAL) {
                SqlLiteral literal = sqlNode.cast(SqlLiteral.class);
                return new RexLiteral(literal.getDataType(), literal.getValue());

            } else if (sqlNode instanceof SqlCall) {
                SqlCall call = (SqlCall) sqlNode;

                if (call.getKind() == SqlKind.CASE) {
                    SqlCase sqlCase = call.cast(SqlCase.class);

                    SqlNodeList whenList = sqlCase.getOperand(SqlCase.WHEN_OPERAND).cast(SqlNodeList.class);
                    SqlNodeList thenList = sqlCase.getOperand(SqlCase.THEN_OPERAND).cast(SqlNodeList.class);
                    SqlNode elseClause = sqlCase.getOperand(SqlCase.ELSE_OPERAND);

                    // WHEN and THEN lists are paired by position and must have the same length.
                    if (whenList.size() != thenList.size()) {
                        throw Exceptions.of(ErrorCode.Unexpected1, "whenList size was differed to thenList");
                    }

                    List<RexNode> rexList = new ArrayList<>(whenList.size());
                    RexNodeList whenRexList = new RexNodeList();
                    RexNodeList thenRexList = new RexNodeList();

                    for (int i = 0; i < whenList.size(); ++i) {
                        whenRexList.add(transExpression(whenList.get(i)));
                        thenRexList.add(transExpression(thenList.get(i)));
                    }

                    // The CASE call gets three operands: the WHEN list, the THEN list and the
                    // translated ELSE.
                    rexList.add(whenRexList);
                    rexList.add(thenRexList);
                    rexList.add(transExpression(elseClause));

                    return new RexCall(sqlCase.getOperator(), rexList, sqlValidator.getValidateNodeType(sqlCase));

                } else {
                    // Any other call kind is rejected as unsupported.
                    throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(), "Sub query");
                }

            } else if (sqlNode instanceof SqlNodeList) {
                // A node list becomes a RexNodeList of its translated items, in order.
                SqlNodeList sqlList = sqlNode.cast(SqlNodeList.class);

                List<RexNode> nodeList = new ArrayList<>(sqlList.size());
                for (SqlNode node : sqlList) {
                    nodeList.add(transExpression(node));
                }

                return new RexNodeList(nodeList);
            }


            // Any node kind not handled above is rejected with its SQL text.
            throw Exceptions.of(ErrorCode.UnsupportedFeature, sqlNode.getPosition(), sqlNode.toSql());
        }

        /**
         * Once set, transExpression first tries to match each node against the collector's group
         * keys and aggregate calls.
         */
        public void setAggCollector(AggCollector aggCollector) {
            this.aggCollector = aggCollector;
        }

        public SqlValidator getSqlValidator() {
            return sqlValidator;
        }
    }

    /**
     * 查找上下文
     */
    public static class LookupContext {

        /**
         * Holds each leaf reached from the inputs, in depth-first order, with the flat column
         * index where its first field starts.
         */
        private final List<Pair<RelNode, Integer>> relOffsetList = new ArrayList<>();

        public LookupContext(List<RelNode> inputs, RelTranslator translator) {
            // A mutable counter shared across the recursive walk. It runs over all inputs, so the
            // second input's leaves start after the first input's.
            AtomicInteger offset = new AtomicInteger(0);
            for (RelNode input : inputs) {
                buildOffset(input, translator, offset);
            }
        }

        private void buildOffset(RelNode input, RelTranslator translator, AtomicInteger offset) {
            // A leaf takes the current offset and advances it by its field count; for example,
            // leaves of 3 and 4 fields get offsets 0 and 3.
            if (translator.leaves.containsKey(input)) {
                relOffsetList.add(new Pair<>(input, offset.get()));
                offset.addAndGet(translator.leaves.get(input));
            } else {
                // Non-leaves add nothing themselves; their inputs are walked in list order.
                for (RelNode relNode : input.getInputList()) {
                    buildOffset(relNode, translator, offset);
                }
            }
        }

        /**
         * index索引所在的RelNode以及偏移量
         */
        public Pair<RelNode, Integer> findRel(int index) {
            // An index beyond the leaf count throws IndexOutOfBoundsException.
            return relOffsetList.get(index);
        }
    }
}
