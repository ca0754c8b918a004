/*
 * Fills, once during class initialization, a table with one shared operator per kind, and answers
 * of by reading it. func and unresolvedFunc handle function names apart from that table.
 * Arithmetic, comparison, predicate and sort operators come from the general operator classes with
 * a precedence each. Statements, SELECT, ORDER BY and JOIN use a private subclass chain that
 * writes SQL text clause by clause through a SqlWriter, sharing the clause and list helpers and
 * handing TOP and OFFSET/FETCH output to the writer's dialect.
 */
package kd.bos.flydb.core.sql.operator;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlShow;
import kd.bos.flydb.core.sql.tree.SqlUse;
import kd.bos.flydb.core.sql.unparse.SqlSyntax;
import kd.bos.flydb.core.sql.unparse.SqlWriter;

/**
 * The operator of each kind, one shared instance per kind, and the lookup of functions by name.
 * Precedences, loosest first: statements and JOIN, ASC/DESC, AS, OR, AND, NOT, IS NULL,
 * comparisons, IN/LIKE, + and -, *, / and %, unary minus, CAST, functions, CASE.
 */
public final class SqlOperators {

    /**
     * Written only by register from the static block and read afterwards by of.
     */
    private static final Map<SqlKind, SqlOperator> OPERATORS = new EnumMap<>(SqlKind.class);

    static {
        register(new SqlAsOperator());
        register(new SqlCaseOperator());
        register(new SqlCastOperator());
        register(new SqlArithmeticOperator(SqlKind.PLUS.getName(), SqlKind.PLUS, 40));
        register(new SqlArithmeticOperator(SqlKind.MINUS.getName(), SqlKind.MINUS, 40));
        register(new SqlArithmeticOperator(SqlKind.TIMES.getName(), SqlKind.TIMES, 60));
        register(new SqlArithmeticOperator(SqlKind.DIVIDE.getName(), SqlKind.DIVIDE, 60));
        register(new SqlArithmeticOperator(SqlKind.MOD.getName(), SqlKind.MOD, 60));
        for (SqlKind kind : SqlKind.COMPARISON_KINDS) {
            register(new SqlComparisionOperator(kind.getName(), kind));
        }
        // predicate builds a left-associative operator, so precedence p becomes left 2p and right
        // 2p+1: OR 22 gives 44/45 and AND 24 gives 48/49, so in a OR b AND c the AND call ranks
        // tighter.
        register(predicate(SqlKind.OR, 22, OperandTypeInferences.LOGIC_KNOWN));
        register(predicate(SqlKind.AND, 24, OperandTypeInferences.LOGIC_KNOWN));
        register(predicate(SqlKind.NOT, 26, OperandTypeInferences.LOGIC_KNOWN));
        // IS NULL and IS NOT NULL are postfix under the base syntax rule, so the base count check
        // expects one operand; IN, NOT IN, LIKE and NOT LIKE fall to BINARY and expect two.
        register(predicate(SqlKind.IS_NULL, 28, OperandTypeInferences.FIRST_KNOWN));
        register(predicate(SqlKind.IS_NOT_NULL, 28, OperandTypeInferences.FIRST_KNOWN));
        register(predicate(SqlKind.IN, 32, OperandTypeInferences.FIRST_KNOWN));
        register(predicate(SqlKind.NOT_IN, 32, OperandTypeInferences.FIRST_KNOWN));
        register(predicate(SqlKind.LIKE, 32, OperandTypeInferences.FIRST_KNOWN));
        register(predicate(SqlKind.NOT_LIKE, 32, OperandTypeInferences.FIRST_KNOWN));
        // A sort marker has the type of the expression it sorts by.
        ReturnTypeInference operandType = (validator, scope, node) ->
                validator.inferDataType(node.cast(SqlBasicCall.class).getOperand(0), scope);
        // Sort markers have no operand type inference and precedence 10, so left 20 and right 21;
        // as postfix operators they are written after their operand.
        register(new SqlOperatorImpl(SqlKind.ASCENDING.getName(), SqlKind.ASCENDING, 10, true, null, operandType));
        register(new SqlOperatorImpl(SqlKind.DESCENDING.getName(), SqlKind.DESCENDING, 10, true, null, operandType));
        // These operators all have precedence 0 and SPECIAL syntax, so the base operand count
        // check returns without checking, and each writes itself through its own unParse.
        register(new JoinOperator());
        register(new SelectOperator());
        register(new OrderByOperator());
        for (SqlKind kind : SqlKind.SHOW) {
            register(new StatementOperator(kind));
        }
        register(new StatementOperator(SqlKind.USE));
        register(new StatementOperator(SqlKind.SHOW_VARIABLES));
        register(new StatementOperator(SqlKind.SET_SESSION_VARIABLE));
    }

    private SqlOperators() {
    }

    /**
     * put replaces any earlier entry of the same kind, so if a kind were registered twice the
     * later operator would win.
     */
    private static void register(SqlOperator operator) {
        OPERATORS.put(operator.getKind(), operator);
    }

    /**
     * Every predicate shares left associativity and the binary return type inference; only
     * precedence and operand type inference differ.
     */
    private static SqlOperator predicate(SqlKind kind, int precedence, OperandTypeInference operandTypeInference) {
        return new SqlOperatorImpl(kind.getName(), kind, precedence, true, operandTypeInference,
                OperandTypeInferences.BINARY_OPERATOR_RETURN_TYPE);
    }

    /**
     * The operator of a kind; its getKind() is that kind.
     */
    public static SqlOperator of(SqlKind kind) {
        // EnumMap.get(null) returns null rather than failing, so the explicit null test routes a
        // null kind to the same Unexpected1 error as an unregistered kind, with the kind named in
        // the message.
        SqlOperator operator = kind == null ? null : OPERATORS.get(kind);
        if (operator == null) {
            throw Exceptions.of(ErrorCode.Unexpected1, "no operator of kind " + kind);
        }
        return operator;
    }

    /**
     * A function by name, in any case; an unknown name raises FunctionNotExist.
     */
    public static SqlOperator func(String name) {
        return FunctionDefinition.lookup(name);
    }

    /**
     * A function call as parsed, before its name is resolved in validation.
     */
    public static SqlOperator unresolvedFunc(String name) {
        // Returns a new instance on every call, unlike of, which hands out the one registered
        // instance of a kind.
        return new UnresolvedFunctionOperator(name);
    }

    /**
     * Statements: SHOW .. [FROM ..] [WHERE ..], USE a.b, SET 'key' = 'value', SHOW VARIABLES [LIKE ..].
     */
    private static class StatementOperator extends SqlOperatorImpl {

        /**
         * Precedence 0 with left associativity gives left precedence 0 and right 1, the loosest of
         * all operators registered here.
         */
        StatementOperator(SqlKind kind) {
            super(kind.getName(), kind, 0, true);
        }

        @Override
        public SqlSyntax getSyntax() {
            return SqlSyntax.SPECIAL;
        }

        @Override
        public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
            // SELECT, ORDER BY and JOIN override unParse and never reach this switch; every kind
            // not listed, the SHOW ones, reads FROM and WHERE at SqlShow's operand indexes.
            switch (getKind()) {
                case USE:
                    writer.keyword("USE");
                    // Writes the name parts joined by dots as one keyword; names a and b give USE
                    // a.b.
                    writer.keyword(String.join(".", call.cast(SqlUse.class).getNames()));
                    break;
                case SET_SESSION_VARIABLE:
                    writer.keyword("SET");
                    call.getOperand(0).unParse(writer, 0, 0);
                    writer.sep("=");
                    call.getOperand(1).unParse(writer, 0, 0);
                    break;
                case SHOW_VARIABLES:
                    writer.keyword(name());
                    // clause writes nothing for a null operand, so SHOW VARIABLES without LIKE is
                    // written as the bare name.
                    clause(writer, "LIKE", call.getOperand(0));
                    break;
                default:
                    writer.keyword(name());
                    clause(writer, "FROM", call.getOperand(SqlShow.FROM_OPERAND));
                    clause(writer, "WHERE", call.getOperand(SqlShow.WHERE_OPERAND));
                    break;
            }
        }
    }

    private static class SelectOperator extends StatementOperator {

        SelectOperator() {
            super(SqlKind.SELECT);
        }

        @Override
        public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
            SqlSelect select = call.cast(SqlSelect.class);
            // Passes the select's own order list, offset and limit; OrderByOperator passes its own
            // values instead.
            unParseSelect(writer, select, select.getOrderBy(), select.getOffset(), select.getLimit());
        }
    }

    /**
     * query ORDER BY .. [LIMIT ..]. A SELECT is written with the order and limit as its own, so a
     * dialect can put the limit after SELECT (TOP n).
     */
    private static class OrderByOperator extends StatementOperator {

        OrderByOperator() {
            super(SqlKind.ORDER_BY);
        }

        @Override
        public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
            SqlOrderBy orderBy = call.cast(SqlOrderBy.class);
            SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.ORDER_BY);
            // A SELECT under ORDER BY takes the ORDER BY node's order list, offset and limit in
            // place of its own; any other query is written whole, with order and limit appended
            // after it.
            if (orderBy.getQuery() instanceof SqlSelect) {
                unParseSelect(writer, (SqlSelect) orderBy.getQuery(), orderBy.getOrderList(),
                        orderBy.getOffset(), orderBy.getLimit());
            } else {
                orderBy.getQuery().unParse(writer, 0, 0);
                unParseOrderAndLimit(writer, orderBy.getOrderList(), orderBy.getOffset(), orderBy.getLimit());
            }
            writer.endList(frame);
        }
    }

    /**
     * SELECT [TOP] list [FROM ..] [WHERE ..] [GROUP BY ..] [HAVING ..] [ORDER BY ..] [LIMIT ..].
     */
    private static void unParseSelect(SqlWriter writer, SqlSelect select, SqlNodeList orderList,
                                      SqlNode offset, SqlNode limit) {
        SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.SELECT);
        writer.keyword("SELECT");
        // The TOP hook runs only when there is a limit, and an offset alone goes to the
        // offset/fetch hook at the end. With a limit, both dialect hooks are called, one here and
        // one there.
        if (limit != null) {
            writer.getDialect().unParseTopN(writer, offset, limit);
        }
        if (select.getKeywordList() != null) {
            for (SqlNode keyword : select.getKeywordList()) {
                writer.keyword(String.valueOf(keyword.cast(SqlLiteral.class).getValue()));
            }
        }
        list(writer, select.getSelectList());
        clause(writer, "FROM", select.getFrom());
        clause(writer, "WHERE", select.getWhere());
        if (select.getGroupBy() != null) {
            writer.keyword("GROUP BY");
            list(writer, select.getGroupBy());
        }
        clause(writer, "HAVING", select.getHaving());
        unParseOrderAndLimit(writer, orderList, offset, limit);
        writer.endList(frame);
    }

    private static void unParseOrderAndLimit(SqlWriter writer, SqlNodeList orderList, SqlNode offset, SqlNode limit) {
        // ORDER BY is written only for a non-null, non-empty list; offset and limit go to the
        // dialect when either one is set.
        if (orderList != null && !orderList.isEmpty()) {
            writer.keyword("ORDER BY");
            list(writer, orderList);
        }
        if (offset != null || limit != null) {
            writer.getDialect().unParseOffsetFetch(writer, offset, limit);
        }
    }

    /**
     * left [INNER|LEFT|RIGHT|FULL] JOIN right [ON condition].
     */
    private static class JoinOperator extends StatementOperator {

        JoinOperator() {
            super(SqlKind.JOIN);
        }

        @Override
        public void unParse(SqlWriter writer, SqlCall call, int leftPrec, int rightPrec) {
            SqlJoin join = call.cast(SqlJoin.class);
            SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.SIMPLE);
            // The left side is bounded by the join's left precedence 0 and the right side by its
            // right precedence 1, both from the StatementOperator constructor.
            join.getLeft().unParse(writer, leftPrec, getLeftPrecedence());
            if (join.getJoinType() != null) {
                writer.keyword(String.valueOf(join.getJoinType().getValue()));
            }
            writer.keyword("JOIN");
            join.getRight().unParse(writer, getRightPrecedence(), rightPrec);
            if (join.getCondition() != null) {
                // Without a condition type the keyword defaults to ON; a join with no condition
                // writes neither the keyword nor a condition.
                writer.keyword(join.getConditionType() == null ? "ON"
                        : String.valueOf(join.getConditionType().getValue()));
                join.getCondition().unParse(writer, 0, 0);
            }
            writer.endList(frame);
        }
    }

    private static void clause(SqlWriter writer, String keyword, SqlNode node) {
        // A null node skips the keyword too, so optional clauses leave no trace in the output.
        if (node != null) {
            writer.keyword(keyword);
            node.unParse(writer, 0, 0);
        }
    }

    private static void list(SqlWriter writer, SqlNodeList nodes) {
        // All items share one SIMPLE frame, and sep is called before every item, the first
        // included.
        SqlWriter.Frame frame = writer.startList(SqlWriter.FrameTypeEnum.SIMPLE);
        for (SqlNode node : nodes) {
            writer.sep(",");
            node.unParse(writer, 0, 0);
        }
        writer.endList(frame);
    }
}
