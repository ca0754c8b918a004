/*
 * Parses SQL text with a new Parser and checks the trees, literal values, statement kinds and
 * syntax-error positions that come back. Most assertions compare against the output of tree, a
 * compact printout that recurses through identifiers, parameters, literals, node lists, selects
 * and calls, so a whole statement fits in one string. expr parses an expression as the first
 * select item of a query over t. syntaxError asserts a SyntaxError and returns the position held
 * as the exception's first argument.
 */
package kd.bos.flydb.core.sql.parser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.core.sql.tree.SqlBasicCall;
import kd.bos.flydb.core.sql.tree.SqlCall;
import kd.bos.flydb.core.sql.tree.SqlDynamicParam;
import kd.bos.flydb.core.sql.tree.SqlIdentifier;
import kd.bos.flydb.core.sql.tree.SqlKind;
import kd.bos.flydb.core.sql.tree.SqlLiteral;
import kd.bos.flydb.core.sql.tree.SqlNode;
import kd.bos.flydb.core.sql.tree.SqlNodeList;
import kd.bos.flydb.core.sql.tree.SqlParserPosition;
import kd.bos.flydb.core.sql.tree.SqlSelect;
import kd.bos.flydb.core.sql.tree.SqlShowVariables;
import kd.bos.flydb.core.sql.tree.SqlUse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class ParserTest {

    /**
     * Each call builds a new Parser with the default config, so no state passes from one parse to
     * the next; only the last test reuses one instance.
     */
    private static SqlNode parse(String sql) {
        return new Parser(new ParserConfig()).parse(sql);
    }

    /** The tree as text: KIND(operands), a.b for names, ?n for parameters, quoted strings. */
    private static String tree(SqlNode node) {
        // An absent clause, such as a missing WHERE, prints as "null".
        if (node == null) {
            return "null";
        } else if (node instanceof SqlIdentifier) {
            return String.join(".", ((SqlIdentifier) node).getNames());
        } else if (node instanceof SqlDynamicParam) {
            return "?" + ((SqlDynamicParam) node).getIndex();
        } else if (node instanceof SqlLiteral) {
            Object value = ((SqlLiteral) node).getValue();
            // Only String values are quoted, so 'x' marks a string literal and a bare x an
            // identifier; every other value prints through String.valueOf.
            return value instanceof String ? "'" + value + "'" : String.valueOf(value);
        } else if (node instanceof SqlNodeList) {
            return "[" + join((SqlNodeList) node) + "]";
        } else if (node instanceof SqlSelect) {
            // A SELECT prints its five clauses separated by semicolons. ORDER BY and LIMIT are not
            // among them, because they live in a wrapping ORDER_BY call, as the second assertion
            // of selectKeepsEveryClause shows.
            SqlSelect select = (SqlSelect) node;
            return "SELECT(" + tree(select.getSelectList()) + "; " + tree(select.getFrom()) + "; "
                    + tree(select.getWhere()) + "; " + tree(select.getGroupBy()) + "; " + tree(select.getHaving()) + ")";
        }
        // calls show their operator's name (=, AND, a function's name), statements their kind
        String name = node instanceof SqlBasicCall ? ((SqlBasicCall) node).getOperator().name() : node.getKind().name();
        return name + "(" + join(((SqlCall) node).getOperandList()) + ")";
    }

    /**
     * The printouts are joined with ", ", so an empty list gives "" and prints as "[]".
     */
    private static String join(List<SqlNode> nodes) {
        List<String> parts = new ArrayList<>();
        for (SqlNode node : nodes) {
            parts.add(tree(node));
        }
        return String.join(", ", parts);
    }

    /**
     * For example, expr("a = 1") parses "select a = 1 from t" and returns "=(a, 1)".
     */
    private static String expr(String expression) {
        return tree(((SqlSelect) parse("select " + expression + " from t")).getSelectList().get(0));
    }

    /**
     * The cast depends on the parser storing the SqlParserPosition as the exception's first
     * argument.
     */
    private static SqlParserPosition syntaxError(String sql) {
        CoreException e = assertThrows(CoreException.class, () -> parse(sql));
        assertEquals(ErrorCode.SyntaxError, e.getErrorCode());
        return (SqlParserPosition) e.getArgs()[0];
    }

    @Test
    public void selectKeepsEveryClause() {
        // "d e" is an implicit alias and prints the same as "b AS c"; in "s.t t", t is the alias
        // of the qualified table s.t.
        assertEquals("SELECT([a, AS(b, c), AS(d, e), *, t.*]; AS(s.t, t); =(a, 1); [a, f(b)]; >(count(*), 1))",
                tree(parse("SELECT a, b AS c, d e, *, t.* FROM s.t t WHERE a = 1 GROUP BY a, f(b) HAVING count(*) > 1")));
        // ORDER_BY's operands are the query, the order list and two limit values; a single "limit
        // 10" fills only the last one and leaves the one before it null.
        assertEquals("ORDER_BY(SELECT([a]; t; null; null; null), [a, ASC(b), DESC(c)], null, 10)",
                tree(parse("select a from t order by a, b asc, c DESC limit 10")));
        // With "limit 5, 10" the 5 goes into the third operand and the 10 into the fourth.
        assertEquals("ORDER_BY(SELECT([a]; t; null; null; null), null, 5, 10)", tree(parse("select a from t limit 5, 10")));
        // keywords in any case; names keep their case, backquotes are dropped and double quotes kept
        assertEquals("SELECT([Name, My Col, \"q\", AS(year, type)]; user; null; null; null)",
                tree(parse("SeLeCt Name, `My Col`, \"q\", year type from user")));
    }

    @Test
    public void fromTakesSubqueriesAndJoins() {
        // A FROM subquery prints as a nested SELECT under AS with its alias.
        assertEquals("SELECT([a]; AS(SELECT([b]; t; null; null; null), x); null; null; null)",
                tree(parse("select a from (select b from t) x")));
        // Joins nest to the left, so the first join is the left operand of the second. Each JOIN
        // prints as left side, join type, condition type, right side and condition; "left outer"
        // is printed as 'LEFT'.
        assertEquals("SELECT([a]; JOIN(JOIN(t1, 'INNER', 'ON', t2, =(t1.id, t2.id)), 'LEFT', 'ON', AS(t3, c), =(c.x, t1.x)); null; null; null)",
                tree(parse("select a from t1 inner join t2 on t1.id = t2.id left outer join t3 c on c.x = t1.x")));
        assertEquals("SELECT([a]; JOIN(JOIN(t1, 'RIGHT', 'ON', t2, =(1, 1)), 'FULL', 'ON', t3, =(2, 2)); null; null; null)",
                tree(parse("select a from t1 right join t2 on 1 = 1 full outer join t3 on 2 = 2")));
        // CROSS JOIN is reported by ASTBuilder at CROSS (its character offset), a comma join as unsupported
        assertEquals(17, syntaxError("select a from t1 cross join t2").getColumn());
        // A comma between tables gives UnsupportedFeature rather than SyntaxError.
        CoreException e = assertThrows(CoreException.class, () -> parse("select a from t1, t2"));
        assertEquals(ErrorCode.UnsupportedFeature, e.getErrorCode());
    }

    @Test
    public void expressionsFollowPrecedence() {
        // AND binds tighter than OR, and NOT applies to the whole comparison after it.
        assertEquals("OR(AND(=(a, 1), <>(b, 'x')), NOT(>=(c, 2)))", expr("a = 1 and b <> 'x' or not c >= 2"));
        // Parentheses override the precedence; != parses to the same <> operator as <>.
        assertEquals("AND(OR(<(a, 1), <=(b, 2)), <>(c, 3))", expr("(a < 1 or b <= 2) and c != 3"));
        // *, / and % associate to the left and bind tighter than - and +. A unary minus appears as
        // a call named unary whose first operand is the sign as a string literal.
        assertEquals("+(-(%(/(*(a, b), c), d), e), unary('-', f))", expr("a * b / c % d - e + -f"));
        // NOT IN and NOT LIKE are operators of their own rather than NOT wrapping IN or LIKE. The
        // IN list may be a literal list or a subquery, and the three ANDs nest to the left.
        assertEquals("AND(AND(IN(a, [1, 2]), NOT IN(b, SELECT([x]; y; null; null; null))), OR(LIKE(c, 'a%'), NOT LIKE(d, 'b')))",
                expr("a in (1, 2) and b not in (select x from y) and (c like 'a%' or d not like 'b')"));
        assertEquals("AND(IS NULL(e), IS NOT NULL(f))", expr("e is null and f is not null"));
        assertEquals("count(*)", expr("count(*)"));
        // Dynamic parameters are numbered 0, 1 and 2 in order of appearance, and the call s.substr
        // prints under the operator name substr.
        assertEquals("AND(=(current_user(), ?0), =(substr(a, ?1), ?2))",
                expr("current_user() = ? and s.substr(a, ?) = ?"));
        // A simple CASE is turned into the searched form: "case a when 1" becomes the condition
        // =(a, 1), and the first operand is null.
        assertEquals("CASE(null, [=(a, 1)], ['x'], 'y')", expr("case a when 1 then 'x' else 'y' end"));
        assertEquals("CASE(null, [>(a, 1), b], [1, 2], 0)", expr("case when a > 1 then 1 when b then 2 else 0 end"));
        // Without ELSE the last operand is null.
        assertEquals("CASE(null, [>(a, 1)], [1], null)", expr("case when a > 1 then 1 end"));
        // The CAST target type is kept as a string literal in its source case.
        assertEquals("CAST(a, 'Decimal')", expr("cast(a as Decimal)"));
        // calls of different functions on the same operands are different expressions
        SqlNodeList calls = ((SqlSelect) parse("select upper(a), lower(a), UPPER(a) from t")).getSelectList();
        // equalsOnExpression compares function names without regard to case: upper and lower
        // differ, while upper and UPPER match.
        assertEquals("false true", calls.get(0).equalsOnExpression(calls.get(1)) + " " + calls.get(0).equalsOnExpression(calls.get(2)));
    }

    @Test
    public void literalsGetTheirJavaValues() {
        SqlNodeList items = ((SqlSelect) parse("select 12, 3000000000, 12L, 1.50, .5, 1.5E2, TRUE, false, null, 'it''s'"
                + ", date '2020-01-02', {ts '2020-01-02 10:11:12'}, {T '10:11:12'} from t")).getSelectList();
        // 3000000000 is beyond the int range and becomes a Long. Decimals keep their scale as
        // BigDecimal, so 1.50 stays 1.50 and 1.5E2 becomes 150.0. TRUE and false stay strings in
        // their source case, the doubled quote in 'it''s' is kept, and the date, ts and T escapes
        // become java.time values.
        Object[] expected = {12, 3000000000L, 12L, new BigDecimal("1.50"), new BigDecimal(".5"), new BigDecimal("150.0"),
                "TRUE", "false", null, "it''s", LocalDate.of(2020, 1, 2), LocalDateTime.of(2020, 1, 2, 10, 11, 12),
                LocalTime.of(10, 11, 12)};
        for (int i = 0; i < expected.length; i++) {
            // The message "item i" names the position that failed.
            assertEquals(expected[i], ((SqlLiteral) items.get(i)).getValue(), "item " + i);
        }
        // ASTBuilder tells these keywords apart by their lexer token types
        assertEquals("['current_date', 'current_time', 'current_time(3)', 'current_timestamp(2)', 'localtime', 'localtimestamp(6)']",
                tree(((SqlSelect) parse("select current_date, current_time, current_time(3), current_timestamp(2)"
                        + ", LocalTime, localtimestamp(6) from t")).getSelectList()));
    }

    @Test
    public void showUseAndSetStatements() {
        // A SHOW statement prints as its kind with two operands: the schema or table named after
        // FROM or IN, then the WHERE condition, each null when absent.
        assertEquals("SHOW_DATABASES(null, null)", tree(parse("SHOW DATABASES")));
        assertEquals("SHOW_SESSIONS(null, null)", tree(parse("show sessions")));
        assertEquals("SHOW_SCHEMAS(null, LIKE(schema_name, 'a%'))", tree(parse("show schemas where schema_name like 'a%'")));
        assertEquals("SHOW_TABLES(null, null)", tree(parse("show tables")));
        // SHOW TABLES keeps only x from "s.x", while SHOW COLUMNS keeps s.t whole.
        assertEquals("SHOW_TABLES(x, =(table_name, 'a'))", tree(parse("show tables from s.x where table_name = 'a'")));
        assertEquals("SHOW_COLUMNS(s.t, null)", tree(parse("show columns in s.t")));
        assertEquals("SHOW_COLUMNS(t, =(a, 1))", tree(parse("show columns from t where a = 1")));

        SqlShowVariables variables = (SqlShowVariables) parse("show variables");
        assertEquals(SqlKind.SHOW_VARIABLES, variables.getKind());
        // The global flag and the LIKE pattern are read through SqlShowVariables' own getters.
        assertEquals("false null", variables.isGlobal() + " " + tree(variables.getPattern()));
        variables = (SqlShowVariables) parse("show global variables like 'a%'");
        assertEquals("true 'a%'", variables.isGlobal() + " " + tree(variables.getPattern()));

        SqlUse use = (SqlUse) parse("use a.B");
        assertEquals(SqlKind.USE, use.getKind());
        // USE keeps every part of the name, each in its own case.
        assertEquals("[a, B]", use.getNames().toString());
        // SET prints both the key and the value as string literals.
        assertEquals("SET_SESSION_VARIABLE('k', 'v')", tree(parse("set 'k' = 'v'")));
    }

    @Test
    public void malformedStatementsGiveSyntaxErrors() {
        // Lines count from 1 and columns from 0, so column 13 is the end of "select a from", where
        // a table name was expected.
        SqlParserPosition position = syntaxError("select a from");
        assertEquals("1 13", position.getLine() + " " + position.getColumn());
        position = syntaxError("select a\nfrom t\nwhere a b");
        assertEquals("3 8", position.getLine() + " " + position.getColumn());
        // a character no token takes, and an unclosed string
        assertEquals(24, syntaxError("select a from t where a # 1").getColumn());
        // The unclosed string is reported at its opening quote, column 7, and # at its own offset,
        // 24.
        assertEquals(7, syntaxError("select 'abc from t").getColumn());
        // forms ASTBuilder cannot build: ||, EXISTS, JOIN without its type, DISTINCT
        assertEquals(9, syntaxError("select a || b from t").getColumn());
        assertEquals(22, syntaxError("select a from t where exists (select 1)").getColumn());
        assertEquals(17, syntaxError("select a from t1 join t2 on a = b").getColumn());
        assertEquals(7, syntaxError("select distinct a from t").getColumn());
        // a parser that met an error parses the next statement afresh
        Parser parser = new Parser(new ParserConfig());
        assertThrows(CoreException.class, () -> parser.parse("select a from"));
        assertEquals("SELECT([a]; t; null; null; null)", tree(parser.parse("select a from t")));
    }
}
