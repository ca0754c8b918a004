/*
 * Rewrites a parsed SELECT in place when the flydb.sqlOptimizeInVariable setting is true and its
 * WHERE is an IN predicate. optimize first runs SqlNodeInVariableRewrite over the whole statement.
 * That pass turns short IN value lists into OR chains, and turns long ones into a subquery over an
 * inner virtual table recorded in an identity map. It then runs SqlNodeInSubPredicate over the
 * WHERE to collect IN (subquery) predicates. Each collected subquery that getUnRelateSubQueryInfo
 * finds uncorrelated is taken out of the WHERE by rewriteWhereNode and becomes an INNER JOIN of
 * the FROM with the aliased subquery. Tree nodes are mutated rather than copied, and the virtual
 * table map lives on the optimizer object, so whoever reads it must use the same instance.
 */
package kd.bos.flydb.core.sql.validate.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.Contexts;
import kd.bos.flydb.core.schema.virtual.InnerVirtualTableInfo;
import kd.bos.flydb.core.sql.operator.SqlOperator;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.util.BaseASTVisitor;
import kd.bos.flydb.core.sql.util.Pair;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SqlNodeOptimizer {

    private static final Log logger = LogFactory.getLog(SqlNodeOptimizer.class);

    /**
     * Shared optimizer; its virtual table map collects entries from every statement optimized
     * through this object.
     */
    public static final SqlNodeOptimizer instance = new SqlNodeOptimizer();

    private SqlNodeInSubPredicate inSubPredicate = new SqlNodeInSubPredicate();

    /**
     * The visitor keeps a back-reference so getInnerVirtualTable can register virtual tables in
     * this optimizer's map.
     */
    private SqlNodeInVariableRewrite inVariableRewrite = new SqlNodeInVariableRewrite(this);

    /**
     * Keyed by node identity, not equals: a lookup finds an entry only with the very FROM
     * identifier object created in getInnerVirtualTable.
     */
    private Map<SqlNode, InnerVirtualTableInfo> sqlNodeInnerVirtualTableInfoMap = new IdentityHashMap<>();

    public Map<SqlNode, InnerVirtualTableInfo> getSqlNodeInnerVirtualTableInfoMap() {
        return sqlNodeInnerVirtualTableInfoMap;
    }

    /**
     * Returns the node it was given, since all changes are made in place. The setting is read on
     * every call, and a missing value parses as false, which leaves the tree untouched.
     */
    public SqlNode optimize(SqlNode sqlNode) {
        if (Boolean.parseBoolean(Contexts.get().getConfig("flydb.sqlOptimizeInVariable")) && sqlNode.getKind() == SqlKind.SELECT) {
            SqlSelect node = sqlNode.cast(SqlSelect.class);
            SqlNode from = node.getOperand(SqlSelect.FROM_OPERAND);
            SqlNode where = node.getOperand(SqlSelect.WHERE_OPERAND);
            // A SELECT without FROM or WHERE has nothing to join or move, so it returns here
            // before the IN value-list rewrite too.
            if (from == null || where == null) {
                return node;
            }
            //仅优化in (子查询)
            if (where.cast(SqlBasicCall.class).getKind() != SqlKind.IN) {
                // Only a WHERE whose top node is IN goes on; a WHERE such as a = 1 AND b IN (...)
                // stops here, so its value lists are not rewritten either.
                return node;
            }
            //优化in(变量)
            node.accept(inVariableRewrite);
            //优化子查询
            Pair<Boolean, List<SqlNode>> inSubQueries = where.accept(this.inSubPredicate);
            // A null result or a false flag means no IN (subquery) was found; the IN value-list
            // rewrite above has still been applied.
            if (inSubQueries == null || !inSubQueries.getType()) {
                return sqlNode;
            }
            List<SqlNode> inSubSqlSelects = inSubQueries.getValue();
            // Each collected IN call is handled on its own, and one judged correlated stays in the
            // WHERE unchanged.
            for (SqlNode inSubSqlSelect : inSubSqlSelects) {
                //in(子查询)判断是否存在相互关联查询，若没有则优化，若有则初步不优化
                ThreeTuple<SqlNode, SqlNode, SqlNode> unRelateSubQueryInfo = getUnRelateSubQueryInfo(inSubSqlSelect);
                // Null means the subquery refers to tables outside its own FROM, or its select
                // list is not a single plain column.
                if (unRelateSubQueryInfo == null) {
                    continue;
                }
                logger.info(String.format("sql node optimize, original sql node toSql='%s'", sqlNode.toSql()));
                List<String> tableAliases = getTableAliases(from);
                //处理主查询的table是单表的情况，处理别名、主查询的where字段添加别名
                String alias;
                // A bare outer table, e.g. FROM t, has no alias, so its name t is used; otherwise
                // the first alias, which for a join is the left-most side's.
                if (tableAliases.isEmpty()) {
                    alias = ((SqlIdentifier) from).getLast();
                } else {
                    alias = tableAliases.get(0);
                }
                // Drops the IN call from the WHERE, or clears the WHERE when the IN is all of it,
                // and prefixes unqualified columns in what remains with alias.
                rewriteWhereNode(node, where, inSubSqlSelect, alias);
                // from 没有别名
                if (tableAliases.isEmpty() && from instanceof SqlIdentifier) {
                    // The table gets its own name as alias, e.g. FROM t becomes FROM t AS t, so
                    // the ON condition can qualify its columns; the alias node is placed four
                    // columns to the right.
                    SqlParserPosition position = from.getPosition();
                    from = new SqlBasicCall(position, SqlKind.AS, SqlOperators.of(SqlKind.AS), from, new SqlIdentifier(
                            new SqlParserPosition(position.getLine(), position.getColumn()+4, position.getEndLine(),position.getEndColumn()+4), Collections.singletonList(alias)));

                    //处理字段别名前缀
                    SqlBasicCall inQueryBasicCall = inSubSqlSelect.cast(SqlBasicCall.class);
                    // The IN's left column is qualified with the same alias, e.g. id becomes t.id,
                    // because it becomes the left side of the ON condition.
                    SqlIdentifier identifier = inQueryBasicCall.getOperand(0).cast(SqlIdentifier.class);
                    List<String> names = identifier.getNames();
                    names.add(0,alias);
                    inQueryBasicCall.setOperand(0,new SqlIdentifier(identifier.getPosition(), names));
                }
                //T1 是子查询的 from，T2 是子查询 select 的字段
                SqlNode tableNode = unRelateSubQueryInfo.getT1();
                SqlNode selectNode = unRelateSubQueryInfo.getT2();
                List<String> subTableAliases = getTableAliases(tableNode);
                // IN keeps each outer row once, so a plain subquery is grouped by its column and
                // the join meets each value once.
                SqlSelect subSelect = inSubSqlSelect.cast(SqlBasicCall.class).getOperand(1).cast(SqlSelect.class);
                if (subSelect.getOperand(SqlSelect.GROUP_BY_OPERAND) == null && subSelect.getOperand(SqlSelect.ORDER_BY_OPERAND) == null
                        && subSelect.getOperand(SqlSelect.LIMIT_OPERAND) == null) {
                    // For an AS item the grouped column is operand 0, the expression under the
                    // alias.
                    SqlIdentifier column = (selectNode.getKind() == SqlKind.AS ? selectNode.cast(SqlBasicCall.class).getOperand(0) : selectNode).cast(SqlIdentifier.class);
                    subSelect.setOperand(SqlSelect.GROUP_BY_OPERAND, new SqlNodeList(column.getPosition(), Collections.singletonList(new SqlIdentifier(column.getPosition(), column.getNames()))));
                }

                //新增子查询别名
                SqlParserPosition position = inSubSqlSelect.getPosition();
                position = new SqlParserPosition(position.getLine(), position.getColumn()+2, position.getEndLine(), position.getEndColumn()+4);
                // Named after the subquery's first alias, or its table's own name when the
                // subquery FROM is a bare table, e.g. FROM s gives s.
                String subSelectAlias = subTableAliases.isEmpty() ? tableNode.cast(SqlIdentifier.class).getLast() : subTableAliases.get(0);
                // The outer query may already use that name, e.g. the same unaliased table.
                if (subSelectAlias.equals(alias) || tableAliases.contains(subSelectAlias)) {
                    // e.g. outer FROM t and subquery FROM t give the subquery alias t$in.
                    subSelectAlias = subSelectAlias + "$in";
                }
                // Operand 1 of the IN becomes subquery AS alias; the join below takes this wrapped
                // node as its right side.
                inSubSqlSelect.cast(SqlBasicCall.class).setOperand(1, new SqlBasicCall(position, SqlKind.AS, SqlOperators.of(SqlKind.AS), inSubSqlSelect.cast(SqlBasicCall.class).getOperand(1), new SqlIdentifier(position,Collections.singletonList(subSelectAlias))));

                // 子查询的select待查询的字段
                SqlIdentifier identifier = null;

                // For an AS item the alias name (operand 1) is what the aliased subquery exposes,
                // so it is the join column; other kinds never get here, as getUnRelateSubQueryInfo
                // returns null for them.
                if (selectNode.getKind() == SqlKind.IDENTIFIER) {
                    identifier = (SqlIdentifier) selectNode;
                } else if (selectNode.getKind() == SqlKind.AS) {
                    SqlBasicCall call = (SqlBasicCall) selectNode;
                    identifier = (SqlIdentifier) call.getOperand(1);
                } else {
                    // 算术表达式或者函数
                    identifier = selectNode.cast(SqlIdentifier.class);
                }
                List<String> relateTables = getRelateTables(identifier);
                // A column with no qualifier, or one qualified by another name than the subquery
                // alias, gets the subquery alias, for example x becomes sub.x, so the ON condition
                // can name it.
                if (!relateTables.equals(Collections.singletonList(subSelectAlias))) {
                    identifier = new SqlIdentifier(identifier.getPosition(), Arrays.asList(subSelectAlias, identifier.getLast()));
                }

                // SQL 进行调整成join连接
                SqlJoin sqlJoin = new SqlJoin(from.getPosition(),
                        from,
                        SqlJoinType.INNER.symbol(from.getPosition()),
                        new SqlLiteral(new SqlParserPosition(position.getLine(), position.getEndColumn() + 2, position.getEndLine(), position.getEndColumn() + 4), "ON"),
                        inSubSqlSelect.cast(SqlBasicCall.class).getOperand(1),
                        // 条件处理
                        new SqlBasicCall(from.getPosition(), SqlKind.EQUALS,SqlOperators.of(SqlKind.EQUALS),
                                inSubSqlSelect.cast(SqlBasicCall.class).getOperand(0),
                                identifier
                        )
                );
                // The join replaces the FROM. Worked example: SELECT * FROM t WHERE id IN (SELECT
                // tid FROM s) ends as SELECT * FROM t AS t INNER JOIN (SELECT tid FROM s GROUP BY
                // tid) AS s ON t.id = s.tid, with no WHERE.
                node.setOperand(SqlSelect.FROM_OPERAND, sqlJoin);
                logger.info(String.format("sql node optimize, optimize sql node toSql='%s'", sqlNode.toSql()));
            }

        }
        return sqlNode;
    }

    /**
     * Only a SqlBasicCall WHERE is handled. A WHERE equal to the IN call is cleared; any other
     * becomes what doRewrite returns, which can be null.
     */
    private void rewriteWhereNode(SqlSelect sqlSelect, SqlNode where, SqlNode inSubSqlSelect, String alias) {
        //但是也有可能是 () AND () AND (...)
        if (where instanceof SqlBasicCall) {
            SqlBasicCall sqlBasicCall = where.cast(SqlBasicCall.class);
            if (sqlBasicCall.equals(inSubSqlSelect)) {
                sqlSelect.setOperand(SqlSelect.WHERE_OPERAND, null);
                return;
            }
            sqlBasicCall = doRewrite(sqlBasicCall, inSubSqlSelect, alias);
            sqlSelect.setOperand(SqlSelect.WHERE_OPERAND, sqlBasicCall);
        }
    }

    /**
     * Walks a call's operands: the IN call is removed from the operand list, and an unqualified
     * first operand of each remaining call gets the alias, e.g. b = 1 becomes t.b = 1. Each call
     * is then walked recursively. Returns the first remaining operand, so AND(a IN (...), b = 1)
     * yields t.b = 1 in place of the AND.
     */
    private SqlBasicCall doRewrite(SqlBasicCall sqlBasicCall, SqlNode inSubSqlSelect, String alias) {
        List<SqlNode> operandList = sqlBasicCall.getOperandList();

        Iterator<SqlNode> iterator = operandList.iterator();
        while (iterator.hasNext()) {
            SqlNode sqlNode = iterator.next();
            // An operand that is not a call, such as a bare column or literal, ends the walk of
            // this call at once with null; its later operands are not visited.
            if (!(sqlNode instanceof SqlBasicCall)) {
                // 存在子查询
                return null;
            }
            if (sqlNode.equals(inSubSqlSelect)) {
                iterator.remove();
                continue;
            }

            SqlBasicCall basicCall = sqlNode.cast(SqlBasicCall.class);
            //处理字段别名前缀
            SqlNode operand = basicCall.getOperand(0);

            SqlIdentifier identifier = null;

            if (operand.getKind() == SqlKind.IDENTIFIER) {
                identifier = (SqlIdentifier) operand;
            } else if (operand.getKind() == SqlKind.AS) {
                SqlBasicCall call = (SqlBasicCall) operand;
                identifier = (SqlIdentifier) call.getOperand(1);
            } else {
                identifier = operand.cast(SqlIdentifier.class);
            }
            // getRelateTables yields nothing for a one-part name, so only unqualified columns get
            // the alias.
            List<String> relateTables = getRelateTables(identifier);
            if(relateTables.isEmpty()){
                List<String> names = identifier.getNames();
                names.add(0,alias);
                identifier = new SqlIdentifier(identifier.getPosition(),names);
                basicCall.setOperand(0,identifier);

            }
            // The nested call is changed in place, so the returned value is not needed here.
            doRewrite(basicCall, inSubSqlSelect, alias);

        }

        return sqlBasicCall.getOperandList().get(0).cast(SqlBasicCall.class);
    }


    // 判断是否存在相互关联条件的子查询
    private ThreeTuple<SqlNode, SqlNode, SqlNode> getUnRelateSubQueryInfo(SqlNode inSubSqlSelect) {
        // Returns (subquery FROM, its single select item, its WHERE) when the subquery refers only
        // to its own tables, and null otherwise. The subquery is optimized first, so an IN
        // (subquery) nested inside it has already become a join when the check runs.
        if (inSubSqlSelect instanceof SqlBasicCall) {
            SqlBasicCall basicCall = inSubSqlSelect.cast(SqlBasicCall.class);
            SqlSelect select = basicCall.getOperand(1).cast(SqlSelect.class);
            select = optimize(select).cast(SqlSelect.class);
            //子查询where字段有关联字段则不优化
            SqlNode from = select.getFrom();
            if (from == null) {
                return null;
            }
            //查询的 column 才是要关联的字段
            SqlNodeList sqlNodeList = select.getOperand(SqlSelect.SELECT_LIST_OPERAND).cast(SqlNodeList.class);
            // Only a single-item list can pair with the one column on the IN's left; any other
            // size gives null.
            if (sqlNodeList.size() == 1) {
                // 字段列，需要和当前的进行关联的字段
                SqlNode node = sqlNodeList.get(0);
                SqlIdentifier identifier = null;
                if (node.getKind() == SqlKind.IDENTIFIER) {
                    identifier = (SqlIdentifier) node;
                } else if (node.getKind() == SqlKind.AS) {
                    SqlBasicCall call = (SqlBasicCall) node;
                    // For an AS item the checked column is operand 0, the expression under the
                    // alias.
                    identifier = (SqlIdentifier) call.getOperand(0);
                } else {
                    // 算术表达式或者函数
                    return null;
                }

                // SELECT * cannot supply one join column, so it is not optimized.
                if (identifier.isStar()) {
                    return null;
                }

                List<String> tableAliases = getTableAliases(from);
                // Starts with the select column's qualifier, e.g. s.tid gives [s], and an
                // unqualified tid gives [].
                List<String> relateTables = getRelateTables(identifier);
                SqlNode where = select.getWhere();
                if (where != null) {
                    // Collects the table qualifiers of every column in the WHERE, on either side
                    // and at any depth.
                    relateTables.addAll(where.cast(SqlBasicCall.class).accept(new BaseASTVisitor<List<String>>() {
                        @Override
                        public List<String> visitSqlIdentifier(SqlIdentifier node) {
                            return getRelateTables(node);
                        }

                        @Override
                        public List<String> defaultResult() {
                            return new ArrayList<>();
                        }

                        @Override
                        public List<String> aggregateResult(List<String> aggregate, List<String> next) {
                            aggregate.addAll(next);
                            return aggregate;
                        }
                    }));
                }
                // No qualifier anywhere in the select column or WHERE counts as uncorrelated.
                if (relateTables.isEmpty()) {
                    return new ThreeTuple<>(from, node, where);
                }
                // Otherwise every qualifier must be an alias of the subquery's own FROM, e.g.
                // SELECT x.tid FROM s AS x WHERE x.k = 1 passes. A bare-table FROM has no aliases,
                // so any qualifier, even s in SELECT s.tid FROM s, leads to null.
                if (!tableAliases.isEmpty()) {
                    relateTables.removeAll(tableAliases);
                    if (relateTables.isEmpty()) {
                        return new ThreeTuple<>(from, node, where);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns a column's qualifier as a one-element list, all names but the last joined by dots,
     * e.g. [a, b, c] gives [a.b]; a one-part name gives an empty list. It gets there by removing
     * the last entry from the list returned by getNames.
     */
    private List<String> getRelateTables(SqlIdentifier identifier) {
        List<String> relateTables = new ArrayList<>(1);
        List<String> names = identifier.getNames();
        int size = names.size();
        if (size > 1) {
            names.remove(size - 1);
            relateTables.add(String.join(".",names));
        }
        return relateTables;
    }

    /**
     * A JOIN yields the aliases of its sides, in order, where an unaliased table side gives its
     * name and a nested JOIN side gives its own aliases; AS yields one alias. Any other node yields
     * an empty list.
     */
    private List<String> getTableAliases(SqlNode from) {
        List<String> tableAliases = new ArrayList<>();
        if (from.getKind() == SqlKind.JOIN) {
            SqlJoin sqlJoin = from.cast(SqlJoin.class);
            // e.g. FROM t AS a JOIN u gives [a, u]: the AS side yields a and the bare side yields
            // u.
            for (SqlNode side : Arrays.asList(sqlJoin.getLeft(), sqlJoin.getRight())) {
                tableAliases.addAll(side instanceof SqlIdentifier
                        ? Collections.singletonList(((SqlIdentifier) side).getLast()) : getTableAliases(side));
            }
        } else if (from.getKind() == SqlKind.AS) {
            tableAliases.add(from.cast(SqlBasicCall.class).getOperand(1).cast(SqlIdentifier.class).getLast());
        }
        return tableAliases;
    }

    /**
     * Collects IN predicates whose right side is a SELECT. The result pairs true with the found IN
     * calls, in visit order, or is the visitor's default result when none is found.
     */
    private static class SqlNodeInSubPredicate extends BaseASTVisitor<Pair<Boolean, List<SqlNode>>> {
        @Override
        public Pair<Boolean, List<SqlNode>> visitChildren(SqlNode node) {
            Pair<Boolean, List<SqlNode>> result = defaultResult();
            if(node instanceof SqlCall) {
                SqlCall call = (SqlCall) node;
                List<SqlNode> operandList = call.getOperandList();
                List<SqlNode> inSqlSelects = new ArrayList<>(operandList.size());
                for (int i = 0; i < call.getOperandCount() && shouldVisitNextChild(node, result); i++) {
                    SqlNode nextNode = operandList.get(i);
                    if (nextNode != null) {
                        Pair<Boolean, List<SqlNode>> next = nextNode.accept(this);
                        if (next != null) {
                            inSqlSelects.addAll(next.getValue());
                            result = aggregateResult(result, next);
                        }
                    }
                }
                // When no child found an IN subquery, the aggregated default result is returned
                // instead of a true pair.
                if (inSqlSelects.isEmpty()){
                    return result;
                }
                return Pair.of(true, inSqlSelects);
            }
            return result;
        }

        @Override
        public Pair<Boolean, List<SqlNode>> visitSqlBasicCall(SqlBasicCall node) {
            // An IN (SELECT ...) is returned as a one-item list and its subquery is not entered;
            // IN predicates inside it are left to the recursive optimize call in
            // getUnRelateSubQueryInfo.
            if (node.getKind() == SqlKind.IN) {
                SqlNode operand = node.getOperand(1);
                if (operand instanceof SqlSelect) {
                    return Pair.of(true, Collections.singletonList(node));
                }
            }
            return super.visitSqlBasicCall(node);
        }
    }

    /**
     * Visits the whole statement and rewrites each IN (value list) by its size. optimize ignores
     * the returned value; virtual table info reaches later stages through the optimizer's map.
     */
    private static class SqlNodeInVariableRewrite extends BaseASTVisitor<InnerVirtualTableInfo> {
        private static final String INNER_FIELD_NAME = InnerVirtualTableInfo.VIRTUAL_TABLE_COLUMN_NAME;

        private static final String INNER_TABLE_NAME = InnerVirtualTableInfo.VIRTUAL_TABLE_NAME;

        SqlNodeOptimizer sqlNodeOptimizer;

        public SqlNodeInVariableRewrite(SqlNodeOptimizer sqlNodeOptimizer) {
            this.sqlNodeOptimizer = sqlNodeOptimizer;
        }

        @Override
        public InnerVirtualTableInfo visitChildren(SqlNode node) {
            InnerVirtualTableInfo result = defaultResult();
            if(node instanceof SqlCall) {
                SqlCall call = (SqlCall) node;
                List<SqlNode> operandList = call.getOperandList();
                for (int i = 0; i < call.getOperandCount() && shouldVisitNextChild(node, result); i++) {
                    SqlNode nextNode = operandList.get(i);
                    if (nextNode != null) {
                        InnerVirtualTableInfo next = nextNode.accept(this);
                        if (next != null) {
                            result = aggregateResult(result, next);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public InnerVirtualTableInfo visitSqlBasicCall(SqlBasicCall node) {
            if (node.getKind() == SqlKind.IN) {
                SqlNode operand = node.getOperand(1);
                if (operand instanceof SqlNodeList) {
                    SqlNodeList nodeList = operand.cast(SqlNodeList.class);
                    int size = nodeList.size();
                    // Limits come from the context config or option defaults. Over the max size
                    // fails, over the join threshold becomes a virtual table subquery, under the
                    // OR threshold becomes an OR chain, and sizes in between stay IN lists. The
                    // join check runs first, so it wins if the thresholds overlap.
                    int opt2Or = Integer.parseInt(getStringFromConfig(ServerOption.SqlOptimizeInVariable2OrThreshold));
                    int opt2Join = Integer.parseInt(getStringFromConfig(ServerOption.SqlOptimizeInVariable2JoinThreshold));
                    int optMaxSize = Integer.parseInt(getStringFromConfig(ServerOption.SqlOptimizeInVariableMaxSize));
                    // e.g. with a max of 1000, a list of 1001 values throws OptimizeError1 with
                    // 1000 and 1001.
                    if(size > optMaxSize){
                        throw Exceptions.of(ErrorCode.OptimizeError1, optMaxSize, size);
                    }
                    //临时表
                    if (size > opt2Join) {
                        // Returns without visiting children, since the list has been replaced by
                        // the new subquery.
                        return getInnerVirtualTable(node, nodeList);
                    }
                    // After the OR rewrite the super call visits the new OR operands.
                    if (size < opt2Or) {
                        optToOr(node, nodeList);
                    }
                }
            }
            return super.visitSqlBasicCall(node);
        }

        /**
         * Replaces the IN list with SELECT <field> FROM <virtual table>. It maps that new FROM
         * identifier to an InnerVirtualTableInfo built from the original list, so the values are
         * found through that exact node. The synthetic positions are offset from the list's
         * position by the name lengths.
         */
        private InnerVirtualTableInfo getInnerVirtualTable(SqlBasicCall node, SqlNodeList nodeList) {
            SqlParserPosition position = nodeList.getPosition();
            //select expr_inner_field from inner_virtual_table;
            SqlNodeList selectList = new SqlNodeList(new SqlParserPosition(position.getLine(), position.getColumn()+7+ INNER_FIELD_NAME.length(), position.getEndLine(), position.getEndColumn()+7+ INNER_FIELD_NAME.length()),
                    Collections.singletonList(
                            new SqlIdentifier(new SqlParserPosition(position.getLine(), position.getColumn()+7+ INNER_FIELD_NAME.length(), position.getEndLine(), position.getEndColumn()+7+ INNER_FIELD_NAME.length()), Collections.singletonList(INNER_FIELD_NAME)
                    ))
            );
            SqlIdentifier from = new SqlIdentifier(new SqlParserPosition(position.getLine(), position.getColumn()+13+ INNER_FIELD_NAME.length()+INNER_TABLE_NAME.length(), position.getEndLine(),position.getEndColumn()+13+ INNER_FIELD_NAME.length()+INNER_TABLE_NAME.length()), Collections.singletonList(INNER_TABLE_NAME));

            SqlSelect sqlSelect  = new SqlSelect(position,null,selectList,from,null,null,null,null,null,null,null,null);
            node.setOperand(1, sqlSelect);
            InnerVirtualTableInfo innerVirtualTableInfo = new InnerVirtualTableInfo(nodeList);
            sqlNodeOptimizer.getSqlNodeInnerVirtualTableInfoMap().put(from, innerVirtualTableInfo);
            return innerVirtualTableInfo;
        }

        /**
         * Rewrites a IN (v1, ..., vn) in place as an OR tree. For a IN (1, 2, 3), inConvert2Or
         * returns OR(a = 1, OR(a = 2, a = 3)), and the IN node takes its two operands with the OR
         * operator. A one-value list is left as it is. Values are removed from nodeList as they
         * are consumed.
         */
        private void optToOr(SqlBasicCall node, SqlNodeList nodeList) {
            logger.info(String.format("sql node optimize, optimize sql node ='%s'", node.toSql()));
            SqlNode left = node.getOperand(0);
            SqlNode firstValue = nodeList.get(0);
            SqlOperator equalsOp = SqlOperators.of(SqlKind.EQUALS);
            SqlOperator orOp = SqlOperators.of(SqlKind.OR);
            if (nodeList.size() > 1) {
                nodeList.remove(0);
                SqlBasicCall leftCall = new SqlBasicCall(left.getPosition(), SqlKind.EQUALS, equalsOp, left, firstValue);
                // Operand 0 of the placeholder carries the previous comparison into inConvert2Or;
                // both operands start as a = v1.
                SqlBasicCall placeholderOr = new SqlBasicCall(left.getPosition(), SqlKind.OR, SqlOperators.of(SqlKind.OR), leftCall, leftCall);
                SqlBasicCall rightBasicCall = inConvert2Or(placeholderOr,left,nodeList);
                // Never null here, since at least one value remains after v1 is taken.
                if (rightBasicCall != null) {
                    node.setOperand(0, rightBasicCall.getOperand(0));
                    node.setOperand(1, rightBasicCall.getOperand(1));
                    node.setOperator(orOp);
                    logger.info(String.format("sql node optimize, optimize sql node toSql='%s'", node.toSql()));
                }
            }
        }

        /**
         * Context value first, option default otherwise; a non-numeric value makes the caller's
         * Integer.parseInt throw NumberFormatException.
         */
        private String getStringFromConfig(ServerOption serverOption) {
            String value = Contexts.get().getConfig(serverOption.key());
            return value != null ? value :  serverOption.defaultValue();
        }

        /**
         * Consumes the list one value at a time. The last level builds (prev = last) from the
         * placeholder, and each outer level wraps it as OR(previous, rest). Returns null when the
         * list is empty.
         */
        private SqlBasicCall inConvert2Or(SqlBasicCall placeholderOr, SqlNode left, SqlNodeList nodeList) {
            Iterator<SqlNode> iterator = nodeList.iterator();
            if(iterator.hasNext()){
                SqlNode next = iterator.next();
                iterator.remove();
                // Saves the comparison left by the caller before operand 0 is overwritten with
                // this level's one.
                SqlBasicCall previous = placeholderOr.getOperand(0).cast(SqlBasicCall.class);
                SqlBasicCall leftCall = new SqlBasicCall(left.getPosition(), SqlKind.EQUALS, SqlOperators.of(SqlKind.EQUALS), left, next);
                placeholderOr.setOperand(0, leftCall);
                SqlBasicCall rightCall = inConvert2Or(placeholderOr, left, nodeList);
                // For a = 2 and a = 3 as the last pair, the shared placeholder becomes OR(a = 2, a
                // = 3).
                if (rightCall == null) {
                    placeholderOr.setOperand(0,previous);
                    placeholderOr.setOperand(1,leftCall);
                    return placeholderOr;
                }
                return new SqlBasicCall(left.getPosition(), SqlKind.OR, SqlOperators.of(SqlKind.OR), previous, rightCall);
            }
            return null;
        }
    }

    /**
     * Holder with value equality over all three parts; optimize uses it for a subquery's FROM,
     * select item and WHERE.
     */
    private static class ThreeTuple<T1, T2, T3> {
        private T1 t1;
        private T2 t2;
        private T3 t3;

        public ThreeTuple(T1 t1, T2 t2, T3 t3) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
        }

        public T1 getT1() {
            return t1;
        }

        public T2 getT2() {
            return t2;
        }

        public T3 getT3() {
            return t3;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ThreeTuple<?, ?, ?> that = (ThreeTuple<?, ?, ?>) o;
            return Objects.equals(t1, that.t1) && Objects.equals(t2, that.t2) && Objects.equals(t3, that.t3);
        }

        @Override
        public int hashCode() {
            return Objects.hash(t1, t2, t3);
        }
    }
}
