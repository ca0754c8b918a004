/*
 * Builds SQL trees by hand and checks the text they print back: toSqlString with the identity
 * lambda c -> c in the first test, and toSql in the second, whose output uses the TOP and {D ...}
 * forms. The helpers list, call, as, id, num and str build nodes at a zero position. call takes
 * its operator from SqlOperators.of for the kind, so each printed keyword comes from that
 * operator.
 */
package kd.bos.flydb.core.sql.unparse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;

import kd.bos.flydb.core.sql.dialect.KSQLDialect;
import kd.bos.flydb.core.sql.operator.SqlOperators;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCase;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlJoin;
import kd.bos.flydb.core.sql.tree.SqlJoinType;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlNumericLiteral;
import kd.bos.flydb.core.sql.tree.SqlOrderBy;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.type.DataTypeFactory;
import kd.bos.flydb.core.sql.tree.SqlConditionType;
import org.junit.jupiter.api.Test;

class SqlUnparseTest {

    private static final SqlParserPosition POS = SqlParserPosition.ZERO;

    @Test
    void selectWithCaseAndCastIsPrintedBack() {
        // CASE WHEN a > 1 THEN 'big' ELSE 'small' END
        SqlNode caseNode = SqlCase.createSwitched(POS, null,
                list(call(SqlKind.GREATER_THAN, id("a"), num(1))), list(str("big")), str("small"));
        // CAST(b, 'DECIMAL') * (c + 2)
        SqlNode cast = call(SqlKind.FUNC_CAST, id("b"), str("DECIMAL"));
        // c + 2 is printed in parentheses because it sits under TIMES, while the CAST call on the
        // left needs none.
        SqlNode times = call(SqlKind.TIMES, cast, call(SqlKind.PLUS, id("c"), num(2)));
        // The OR under AND is printed in parentheses, the NOT_IN list as (1, 2), and the dynamic
        // parameter as a bare ?.
        SqlNode where = call(SqlKind.AND,
                call(SqlKind.OR, call(SqlKind.EQUALS, id("t", "a"), new SqlDynamicParam(POS, 0)),
                        call(SqlKind.IS_NULL, id("c"))),
                call(SqlKind.NOT_IN, id("a"), list(num(1), num(2))));
        // The join type and the condition type are symbols; the right side, u aliased as x, prints
        // as "u AS x".
        SqlNode from = new SqlJoin(POS, id("t"), SqlJoinType.LEFT.symbol(POS), SqlConditionType.ON.symbol(POS),
                as(id("u"), "x"), call(SqlKind.EQUALS, id("t", "id"), id("x", "id")));
        // The COUNT call is built with the lower-case name "count" and is printed in upper case.
        SqlSelect select = new SqlSelect(POS, null,
                list(as(caseNode, "size"), times, new SqlBasicCall(POS, SqlKind.UNRESOLVED_FUNCTION,
                        SqlOperators.unresolvedFunc("count"), id("a"))),
                from, where, list(id("a")), null, null, null, null, null, null);
        // ORDER BY and LIMIT come from wrapping the select; a null third operand and 10 as the
        // fourth print as just LIMIT 10.
        SqlOrderBy query = new SqlOrderBy(POS, select,
                list(new SqlBasicCall(POS, SqlKind.DESCENDING, SqlOperators.of(SqlKind.DESCENDING), id("a"))),
                null, num(10));

        assertEquals("SELECT CASE WHEN a > 1 THEN 'big' ELSE 'small' END AS size, CAST(b, 'DECIMAL') * (c + 2), COUNT(a)"
                        + " FROM t LEFT JOIN u AS x ON t.id = x.id"
                        + " WHERE (t.a = ? OR c IS NULL) AND a NOT IN (1, 2) GROUP BY a ORDER BY a DESC LIMIT 10",
                query.toSqlString(c -> c).getSql());
        // a symbol prints as a bare keyword
        assertEquals("LEFT", SqlJoinType.LEFT.symbol(POS).toSql());
    }

    @Test
    void ksqlDialectPrintsTopAndDateLiterals() {
        // The date literal prints in the escape form {D '2020-01-31'}.
        SqlLiteral date = new SqlLiteral(POS, LocalDate.of(2020, 1, 31), DataTypeFactory.instance.buildDate());
        SqlSelect sub = new SqlSelect(POS, null, list(id("a")), id("t"),
                call(SqlKind.LESS_THAN, id("d"), date), null, null, null, null, null, null, null);
        // num(5) and num(10), passed in that order, print as "TOP 10, 5". The right-hand MINUS is
        // printed in parentheses, and the unary minus of c prints as -c right after the binary
        // minus.
        SqlSelect select = new SqlSelect(POS, null, list(call(SqlKind.MINUS, id("a"),
                call(SqlKind.MINUS, id("b"), new SqlBasicCall(POS, SqlKind.UNARY,
                        kd.bos.flydb.core.sql.operator.SqlUnaryOperator.operator, new SqlLiteral(POS, "-"), id("c"))))),
                as(sub, "s"), null, null, null, null, null, num(5), num(10), null);
        assertEquals("SELECT TOP 10, 5 a - (b - -c) FROM (SELECT a FROM t WHERE d < {D '2020-01-31'}) AS s",
                select.toSql());
    }

    /**
     * The varargs become a node list in the order given.
     */
    private static SqlNodeList list(SqlNode... nodes) {
        return new SqlNodeList(POS, Arrays.asList(nodes));
    }

    private static SqlBasicCall call(SqlKind kind, SqlNode... operands) {
        return new SqlBasicCall(POS, kind, SqlOperators.of(kind), operands);
    }

    /**
     * Builds an AS call whose second operand is the alias identifier, printed as "node AS alias".
     */
    private static SqlNode as(SqlNode node, String alias) {
        return call(SqlKind.AS, node, id(alias));
    }

    private static SqlIdentifier id(String... names) {
        return new SqlIdentifier(POS, Arrays.asList(names));
    }

    private static SqlNode num(int value) {
        return new SqlNumericLiteral(POS, value);
    }

    private static SqlNode str(String value) {
        return new SqlLiteral(POS, value);
    }
}
